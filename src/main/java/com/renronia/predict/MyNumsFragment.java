/*
 * Shows the user's saved tickets for the current lottery in a list grouped under sticky issue
 * headers, marks which numbers match the drawn result, and shows hit totals in a list header.
 * onCreateView resolves the lottery config, registers with the shared result manager, requests a
 * server score summary, and builds the adapter, which reads tickets from the local database sorted
 * by issue. Drawn numbers come from the result manager by issue: parseRedNums and parseBlueNums
 * cut them into red and blue parts, and containsNum compares them with ticket numbers, both when
 * rows are drawn and when showMyHits totals the user's hits. Event type 4 from the result manager
 * recounts the hits once the view is ready, and onSuccess fills in the server totals for request
 * id 1. Ticket text uses commas between numbers, '&' between dan reds and tuo reds, and '+' before
 * the blues, or '-' between position groups when the lottery's hidden value is positive.
 */
package com.renronia.predict;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.common.util.NumberUtils;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.database.MyNumsDbManager;
import com.pelmebex.core.datahandler.ApiRequester;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.domain.BetTicket;
import com.pelmebex.core.listener.EventCallback;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.util.LotteryResultManager;
import com.pelmebex.core.util.SysInfo;
import com.pelmebex.core.view.CommonDialog;
import com.pelmebex.core.view.NumberView;
import com.pelmebex.core.view.NumsView;
import com.pelmebex.core.view.stickylist.StickyListHeadersListView;
import com.pelmebex.core.view.stickylist.StickyHeadersAdapter;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Implements EventCallback to hear from the result manager and ResponseListener for the score
 * request; both callbacks update views built in onCreateView.
 */
public class MyNumsFragment extends FragmentBase implements EventCallback, ResponseListener {
	private StickyListHeadersListView listView;
	private NumsListAdapter adapter;
	
	/**
	 * Header views filled from the server score response in onSuccess; they are inflated even when
	 * the header is not added to the list, so onSuccess can set them without null checks.
	 */
	private TextView totalRedTitle;
	private TextView totalRed;
	private TextView totalBlueTitle;
	private TextView totalBlue;
	private TextView totalUp;
	
	/**
	 * Views for the user's own hit counts, filled by showMyHits; myLayout wraps these rows and is
	 * hidden when there is nothing to show.
	 */
	private LinearLayout myLayout;
	private TextView myRedTitle;
	private TextView myRed;
	private TextView myBlueTitle;
	private TextView myBlue;
	private TextView myUp;
	
	/**
	 * Ball text size in pixels, set from 14 dp in onCreateView; getView uses it to work out how
	 * many balls fit in a row, and separators use half of it.
	 */
	private float textSize = 0;
	/**
	 * Config for the lottery the result manager is set to; its code, name, redCount, blueCount,
	 * hidden and singleFlag drive the parsing and layout throughout.
	 */
	protected TrendUtil.LotteryConfig2 lottery = null;

	/**
	 * Set only at the end of onCreateView; onEvent checks it so a result event that arrives
	 * earlier does not reach the adapter or the hit views before they exist. Volatile so the write
	 * is visible to any thread that calls onEvent.
	 */
	private volatile boolean ready = false;
	/**
	 * Running totals reset to zero on every showMyHits call; myScore is also reset there and only
	 * feeds the layout visibility test.
	 */
	private int myRedHits = 0;
	private int myBlueHits = 0;
	private float myScore = 0;
	LotteryResultManager dataManager;
	
	@Override
	public void onResume() {
		super.onResume();
		//release orientation lock
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.list_mynums, container, false);
		// The lottery comes from the shared result manager's current type, so the config must be
		// resolved before the listener and load calls below, which use lottery.code.
		lottery = TrendUtil.getConfig(TrendUtil.fromCode(LotteryResultManager.getInstance().lotteryType));
		dataManager = LotteryResultManager.getInstance();
		// Registered here and removed in onDestroyView; events arrive in onEvent.
		dataManager.addListener(this);
		dataManager.load(lottery.code, false);
		
		// Request id 1 is the one onSuccess switches on; its response fills the total hit views.
		ApiRequester.getInstance().loadPredictScore(1, this, lottery.code);
		
		//set page title
		String title = "号码库 - " + lottery.name;
		setupTitle(root, title);
		applyImmersiveLayout(root);
		// getArguments() must return a bundle here, so the fragment is expected to be created with
		// arguments; when this key is true the back button is hidden.
		boolean hideBack = getArguments().getBoolean("ik_hide_back_btn", false);
		if(hideBack) {
			root.findViewById(R.id.page_header_back_btn).setVisibility(View.GONE);
		}
		
		//setup help button
		TextView helpBtn = (TextView)root.findViewById(R.id.set_btn);
		helpBtn.setBackgroundResource(R.drawable.btn_title_bg);
		helpBtn.setText(" 说明 ");
		helpBtn.setVisibility(View.VISIBLE);
		helpBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showInstructions();
			}
		});
		
		listView = (StickyListHeadersListView)root.findViewById(R.id.mynums_list);

		// Inflated with a null parent because it becomes a list header view rather than part of
		// the page layout.
		View totalV = inflater.inflate(R.layout.nums_score, null);
		totalRedTitle = (TextView)totalV.findViewById(R.id.total_hit_red_title);
		totalRed = (TextView)totalV.findViewById(R.id.total_hit_red);
		totalBlueTitle = (TextView)totalV.findViewById(R.id.total_hit_blue_title);
		totalBlue = (TextView)totalV.findViewById(R.id.total_hit_blue);
		totalUp = (TextView)totalV.findViewById(R.id.total_up);
		
		myLayout = (LinearLayout)totalV.findViewById(R.id.my_layout);
		myRedTitle = (TextView)totalV.findViewById(R.id.my_hit_red_title);
		myRed = (TextView)totalV.findViewById(R.id.my_hit_red);
		myBlueTitle = (TextView)totalV.findViewById(R.id.my_hit_blue_title);
		myBlue = (TextView)totalV.findViewById(R.id.my_hit_blue);
		myUp = (TextView)totalV.findViewById(R.id.my_up);
		// The score header is attached only when this flag is set; the same flag gates showMyHits
		// below and in onEvent, since the hit views exist only inside this header.
		if(SysInfo.showMyNumsScore) {
			listView.addHeaderView(totalV);
		}
		
		listView.setEmptyView(root.findViewById(R.id.mynums_list_empty));
		listView.setDrawingListUnderStickyHeader(true);
		listView.setAreHeadersSticky(true);
		// The adapter constructor queries the database at once, so items is filled before
		// showMyHits reads adapter.items below.
		adapter = new NumsListAdapter(getActivity());
		listView.setAdapter(adapter);
		textSize = NumberUtils.dpToPx(getActivity(), 14.0F);
		//load red nums only if result manager is ready
		if(SysInfo.showMyNumsScore) {
			// Hits are counted now only when results are already loaded; otherwise the type 4
			// event counts them later.
			if(dataManager.hasResults()) {
				showMyHits();
			}
		}
		ready = true;
		return root;
	}

	@Override
	public void onDestroyView() {
		// Pairs with addListener in onCreateView so the manager stops calling onEvent after the
		// views are gone.
		if (dataManager != null) {
			dataManager.removeListener(this);
		}
		super.onDestroyView();
	}
	
	@Override
	public void onEvent(int type, Object... objs) {
		try {
			// Only event type 4 is handled; any exception from the recount is printed and
			// swallowed so it does not reach the caller.
			switch (type) {
			case 4:
				//update red nums if result manager is ready
				if(ready) {
					if(SysInfo.showMyNumsScore) {
					    showMyHits();
					}
				}
				break;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Counts, over every stored ticket, how many of its numbers appear in the draw for that
	 * ticket's issue, then shows the red and blue totals. For "01,02&03,04,05+06" the '+' is at
	 * index 14, so the part before it gives dan reds 01,02 and tuo reds 03,04,05, and the part
	 * after gives blue 06. Plain, dan and tuo reds all add to myRedHits; blues add to myBlueHits.
	 * A number repeated in one ticket or across tickets counts each time.
	 */
	private void showMyHits() {
		myRedHits = 0;
		myBlueHits = 0;
		for(int j = 0; j < adapter.items.length; j++) {
			//记录号码的数组
			String[] reds = new String[]{};
			String[] blues = new String[]{};
			String[] danReds = new String[]{};
			String[] tuoReds = new String[]{};
			BetTicket item = adapter.items[j];
			String rawReds = item.numbers;
			
			// No '+' means no blue part; the '&' test then decides between a plain red list and a
			// dan/tuo split.
			int index = rawReds.indexOf("+");
			if(index < 0) {
				index = rawReds.indexOf("&");
				if(index < 0) {
					// With neither separator the whole string is a comma list of plain reds.
					reds = rawReds.split(",");
					danReds = new String[]{};
					tuoReds = new String[]{};
					blues = new String[]{};
				} else {
					// A leading '&' means no dan reds, and a trailing '&' means no tuo reds, so an
					// empty part is never split.
					if(index == 0) {
						reds = new String[]{};
						danReds = new String[]{};
						if(index == rawReds.length() - 1) {
							tuoReds = new String[]{};
						} else {
							tuoReds = rawReds.substring(index + 1, rawReds.length()).split(",");
						}
						blues = new String[]{};
					} else {
						reds = new String[]{};
						danReds = rawReds.substring(0, index).split(",");
						if(index == rawReds.length() - 1) {
							tuoReds = new String[]{};
						} else {
							tuoReds = rawReds.substring(index + 1, rawReds.length()).split(",");
						}
						blues = new String[]{};
					}
				}
			} else if(index == 0) {
				reds = new String[]{};
				danReds = new String[]{};
				tuoReds = new String[]{};
				if(index == rawReds.length() - 1) {
					blues = new String[]{};
				} else {
					blues = rawReds.substring(index + 1, rawReds.length()).split(",");
				}
			} else {
				// Both '+' and '&' may be present: the red part before '+' is split again on '&'
				// in the same way as above.
				String tempReds = rawReds.substring(0, index);
				index = tempReds.indexOf("&");
				if(index < 0) {
					reds = tempReds.split(",");
					danReds = new String[]{};
					tuoReds = new String[]{};
				} else {
					if(index == 0) {
						reds = new String[]{};
						danReds = new String[]{};
						if(index == tempReds.length() - 1) {
							tuoReds = new String[]{};
						} else {
							tuoReds = tempReds.substring(index + 1, tempReds.length()).split(",");
						}
					} else {
						reds = new String[]{};
						danReds = tempReds.substring(0, index).split(",");
						if(index == tempReds.length() - 1) {
							tuoReds = new String[]{};
						} else {
							tuoReds = tempReds.substring(index + 1, tempReds.length()).split(",");
						}
					}
				}
				
				// index was reused for the '&' search, so the '+' position is found again before
				// the blues after it are taken.
				index = rawReds.indexOf("+");
				if(index == rawReds.length() - 1) {
					blues = new String[]{};
				} else {
					tempReds = rawReds.substring(index + 1, rawReds.length());
					blues = tempReds.substring(0, tempReds.length()).split(",");
				}
			}

			String issue = item.issue.trim();
			String[] redNums = new String[]{};
			String[] blueNums = new String[]{};
			// A blank issue leaves both draw arrays empty, so that ticket adds no hits.
			if(issue.length() > 0) {
				redNums = parseRedNums(issue);
				blueNums = parseBlueNums(issue);
			}
			
			boolean hit = false;
			// 真实开奖号的红球去匹配记录号码的红球
			for(int i = 0; i < reds.length; i++) {
				hit = containsNum(redNums, reds[i]);
				if(hit) {
					myRedHits ++;
				}
			}
			for(int i = 0; i < danReds.length; i++) {
				hit = containsNum(redNums, danReds[i]);
				if(hit) {
					myRedHits ++;
				}
			}
			for(int i = 0; i < tuoReds.length; i++) {
				hit = containsNum(redNums, tuoReds[i]);
				if(hit) {
					myRedHits ++;
				}
			}
			
			// 真实开奖号的蓝球去匹配记录号码的蓝球
			for(int i = 0; i < blues.length; i++) {
				hit = containsNum(blueNums, blues[i]);
				if(hit) {
					myBlueHits ++;
				}
			}
		}
		
		// Each count and its title are shown or hidden together; a zero count hides both.
		if(myRedHits > 0) {
			myRed.setText("" + myRedHits);
			myRed.setVisibility(View.VISIBLE);
			myRedTitle.setVisibility(View.VISIBLE);
		} else {
			myRed.setVisibility(View.GONE);
			myRedTitle.setVisibility(View.GONE);
		}
		
		if(myBlueHits > 0) {
			myBlue.setText("" + myBlueHits);
			myBlue.setVisibility(View.VISIBLE);
			myBlueTitle.setVisibility(View.VISIBLE);
		} else {
			myBlue.setVisibility(View.GONE);
			myBlueTitle.setVisibility(View.GONE);
		}
		
		// myScore is 0 at this point, so the layout is visible only when at least one red or blue
		// hit was counted.
		myScore = 0;
		
		if(myRedHits > 0 || myBlueHits > 0 || myScore > 0) {
			myLayout.setVisibility(View.VISIBLE);
		} else {
			myLayout.setVisibility(View.GONE);
		}
		
		myUp.setVisibility(View.GONE);
	}
	
	/**
	 * Returns whether num equals any entry of nums after padding one-character values with a
	 * leading zero, so "5" matches "05" and "05" matches "5". Values of two or more characters are
	 * compared as they are, so "005" does not match "05". Returns false for a null or empty array
	 * or an empty num.
	 */
	private boolean containsNum(String[] nums, String num) {
		if(nums == null || nums.length <= 0 || TextUtils.isEmpty(num)) {
			return false;
		}
		if(num.length() <= 1) {
			num = "0" + num;
		}
		for(int i = 0; i < nums.length; i++) {
			String aNum = nums[i];
			if(aNum.length() <= 1) {
				aNum = "0" +aNum;
			}

			if(num.equals(aNum)) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Looks up the drawn result string for the trimmed issue and returns its first redCount
	 * comma-separated values; with redCount 6 and a result of "01,02,03,04,05,06,07" it returns 01
	 * through 06. An empty array comes back when the issue is blank, the manager is unset, no
	 * result exists, or the result has fewer than redCount values.
	 */
	private String[] parseRedNums(String issue) {
		String[] redNums = new String[] {};
		if(issue != null && issue.trim().length() > 0 && dataManager != null) {
			String value = dataManager.getResultValue(issue.trim());
			if(value != null) {
				String[] nums = value.split(",");
				if(nums != null && nums.length >= lottery.redCount) {
					redNums = new String[lottery.redCount];
					for(int i = 0; i < redNums.length; i++) {
						redNums[i] = nums[i];
					}
				}
			}
		}
		return redNums;
	}
	
	/**
	 * Takes blueCount values starting right after the reds; with redCount 6, blueCount 1 and the
	 * result above it returns just 07. Returns an empty array in the same cases as parseRedNums,
	 * when the result has fewer than redCount plus blueCount values, or when isQilecai is true for
	 * the lottery code.
	 */
	private String[] parseBlueNums(String issue) {
		String[] blueNums = new String[] {};
		if(issue != null && issue.trim().length() > 0 && dataManager != null) {
			String value = dataManager.getResultValue(issue.trim());
			if(value != null && ! TrendUtil.isQilecai(lottery.code)) {
				String[] nums = value.split(",");
				if(nums != null && nums.length >= lottery.redCount + lottery.blueCount) {
					blueNums = new String[lottery.blueCount];
					for(int i = 0; i < blueNums.length; i++) {
						blueNums[i] = nums[lottery.redCount + i];
					}
				}
			}
		}
		
		return blueNums;
	}
	 
	/**
	 * Shows the usage notes in a dialog whose OK listener dismisses it.
	 */
	private void showInstructions() {
		final String title = "号码库使用说明";
		String content = "1. 本号码库存储了所有的单式/复式/胆拖号码\n\n"
						+"2. 胆托选号中的小点儿代表没有胆码或拖码或蓝号\n\n"
						+"3. 长按标题行可以删除该期所有已存储的号码\n\n"
						+"4. 长按选号行可以复制该组选号到剪切板\n\n"
						+"5. 点击选号行右侧的小按钮可永久删除该组号码\n\n"
						+"6. 在横屏时可以更好地显示号码较多的复式或胆托的号码组\n\n"
						+"6. 如果自定义期号的格式不正确，将无法自动检查中奖情况。"
						+"  双色球是“2015048”的格式，大乐透是“15048”的格式，其他采种请参考开奖公告里面的期号。\n";

		final CommonDialog dialog = new CommonDialog(getActivity(), R.style.common_dialog);
		dialog.setTitleText(title);
		dialog.setContentText(content, 0);
		dialog.setOkButton("确定", 0, new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.hideButtons();
		dialog.show();
	}
	
	/**
	 * Supplies ticket rows, sticky issue headers and section indexing from one array of tickets
	 * loaded from the local database. Rows are ordered by issue, so each issue forms one run:
	 * sectionPositions holds the index where each run starts and sectionTitles holds that run's
	 * issue, and reload rebuilds both together with items.
	 */
	class NumsListAdapter extends BaseAdapter implements SectionIndexer, StickyHeadersAdapter {
		private final Context context;
        private LayoutInflater inflater;
        private int[] sectionPositions;
        private String[] sectionTitles;

        /**
         * Read directly by showMyHits in the fragment; the whole array is replaced on each reload.
         */
        public BetTicket[] items;
        MyNumsDbManager dbManager;
        
        public NumsListAdapter(Context aContext) {
        	context = aContext;
            inflater = LayoutInflater.from(context);
            
            // One database helper serves the query and the deletes from the row button and the
            // clear dialog.
            dbManager = new MyNumsDbManager(getActivity());
            // Loads data at construction so getCount works as soon as the adapter is set on the
            // list.
            reload();
        }
        
        /**
         * Sections are derived from items, so the query must run first. With no items both section
         * arrays are emptied, because buildSectionStarts reads items[0]. notifyDataSetChanged then
         * redraws the list, for example after a delete.
         */
        private void reload() {
        	items = queryItems();

        	if(items.length <= 0) {
        		sectionPositions = new int[0];
        		sectionTitles = new String[0];
        	} else {
            	sectionPositions = buildSectionStarts();
            	sectionTitles = buildSectionTitles();
        	}
            notifyDataSetChanged();
        }
        
        private BetTicket[] queryItems() {
        	// Filters by the current lottery code and sorts by issue; the sort keeps each issue's
        	// rows adjacent for the section builder.
        	String where = " lotterykey = '" + lottery.code + "'";
        	String order = " issue ";
        	ArrayList<BetTicket> temps = dbManager.queryNumsWhere(MyNumsDbManager.tableName(), order, -1, null, where);
        	if(temps == null) {
        		return new BetTicket[0];
        	}
        	// Drops tickets with an empty issue, and steps i back after each removal so the
        	// element that shifted into slot i is checked too. For issues [A, "", "", B] both
        	// blanks are removed and [A, B] remain.
        	for(int i = 0; i < temps.size(); i++) {
        	    if(TextUtils.isEmpty(temps.get(i).issue)) {
        	        temps.remove(i);
        	        i--;
        	    }
        	}
        	
        	// Also assigns the items field as a side effect; reload assigns the same array again.
        	items = new BetTicket[temps.size()];
        	for(int i = 0; i < temps.size(); i++) {
        		items[i] = temps.get(i);
        	}
        	return items;
        }
        
        /**
         * Records index 0 and every index whose trimmed issue differs from the previous row's, so
         * issues [A, A, B, B, B, C] give [0, 2, 5]. Needs at least one item.
         */
        private int[] buildSectionStarts() {
            ArrayList<Integer> positions = new ArrayList<Integer>();
            String oldIssue = items[0].issue.trim();
            positions.add(0);
            for (int i = 1; i < items.length; i++) {
                if (!items[i].issue.trim().equals(oldIssue)) {
                    oldIssue = items[i].issue.trim();
                    positions.add(i);
                }
            }
            int[] temp = new int[positions.size()];
            for (int i = 0; i < positions.size(); i++) {
                temp[i] = positions.get(i);
            }
            return temp;
        }
        
        /**
         * Each title is the untrimmed issue of the first row in its section.
         */
        private String[] buildSectionTitles() {
            String[] temp = new String[sectionPositions.length];
            for (int i = 0; i < sectionPositions.length; i++) {
                temp[i] = items[sectionPositions[i]].issue;
            }
            return temp;
        }
        @Override
		public int getCount() {
			return items.length;
		}

		@Override
		public Object getItem(int position) {
			return items[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
	        final ItemHolder holder;
	        if (convertView == null) {
	            holder = new ItemHolder();
	            convertView = inflater.inflate(R.layout.list_mynums_item, parent, false);
	            
	            holder.title = (TextView) convertView.findViewById(R.id.title);
	            holder.numsType = (TextView)convertView.findViewById(R.id.nums_type);
	            holder.numsView = (NumsView)convertView.findViewById(R.id.nums_view);
                holder.dnaLayout = (LinearLayout)convertView.findViewById(R.id.dna_layout);
                holder.btnLayout = (LinearLayout)convertView.findViewById(R.id.btn_layout);
	            
	            convertView.setTag(holder);
	        } else {
	            holder = (ItemHolder) convertView.getTag();
	        }

	        holder.title.setText(items[position].numbers);

	        holder.btnLayout.setVisibility(View.VISIBLE);
	        holder.dnaLayout.setVisibility(View.GONE);
	        
	        // A recycled row keeps its old balls, so they are removed before new ones are added.
	        holder.numsView.removeAllViews();
	        holder.numsView.spacing = 0;
	        holder.numsView.itemSizeRatio = 1.85f;
	        // Columns are the screen width divided by one ball's width (textSize times
	        // itemSizeRatio), minus 3. With a 1080-pixel screen and textSize 42 px: 42 × 1.85 =
	        // 77.7, 1080 / 77.7 = 13.9, cast to 13, minus 3 gives 10.
	        int colums = (int)(getResources().getDisplayMetrics().widthPixels / (textSize * holder.numsView.itemSizeRatio)) - 3;
	        holder.numsView.columns = colums;

	        String contentText = "";
	        // A parse failure is printed and leaves contentText empty, so the row still shows,
	        // possibly with only some balls.
	        try {
		        if(lottery.hidden > 0) {
		            //build dash-separated position numbers
		            contentText = buildDashNums(holder, position);
		        } else {
		            //build 复式/胆托/单式
		            contentText = buildPlainNums(holder, position);
		        }
	        } catch(Exception e) {
	        	e.printStackTrace();
	        }
	        
	        // Balls are display only here; taps on them are turned off.
	        holder.numsView.setAllNumbersClickable(false);
            convertView.setLongClickable(true);
	        final String copyText = contentText;
	        // Returns false so the long press is not reported as consumed.
	        convertView.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
                    if(copyText != null) {
                        boolean success = AppUtil.copyToClipboard(copyText, getActivity());
                        if(success) {
                            Toast.makeText(getActivity(), "已成功复制选号", Toast.LENGTH_SHORT).show();
                        }
                    }
                    return false;
				}
			});
	        
	        // position is captured when the row is bound, and the bounds check covers items having
	        // shrunk since then. The delete matches issue, number string and creation time, and
	        // reload rebuilds the sections.
	        holder.btnLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(items != null && position < items.length) {
                        dbManager.deleteRows(MyNumsDbManager.tableName(), " issue=? and  nums=? and createtime=?", 
                                new String[] {items[position].issue, items[position].numbers, items[position].createTime});
                        reload();
                    }
                }
            });
	        return convertView;
		}

		@SuppressWarnings("unchecked")
        private String buildDashNums(ItemHolder holder, int position) {
		    int mul = items[position].multiple;
			String rawNums = items[position].numbers.replaceAll(" ", "");
			String contentText = "";
			int itemType = 0;
			if(rawNums == null || rawNums.length() <= 0 || rawNums.indexOf("-") < 0) {
			    return contentText;
			} else {
				ArrayList groups = new ArrayList<String[]>();
				String[] redItems = new String[]{};
                String issue = items[position].issue;
                if(! TextUtils.isEmpty(issue)) {
                    redItems = parseRedNums(issue);
                }
				int dashCount = lottery.hidden - lottery.singleFlag;
				int index = 0;
				for(int i = 0; i < dashCount; i++) {
					if(i < dashCount - 1) {
						index = rawNums.indexOf("-");
					} else {
						index = rawNums.length();
					}
					String tempReds = rawNums.substring(0, index);
					String[] reds = tempReds.split(",");
					// itemType keeps the last value set over all groups: more than one number
					// gives 1, and an empty group becomes '·' with -1, so in the example above the
					// empty last group leaves -1.
					if(reds.length > 1) {
						itemType = 1;
					} else if(reds.length == 1) {
					    if(TextUtils.isEmpty(reds[0])) {
					        reds = new String[]{"·"};
					        itemType = -1;
					    }
					}
					groups.add(reds);
					
					if(i < dashCount - 1) {
						rawNums = rawNums.substring(index + 1);
					}
				}
				
				contentText += lottery.name + "选号: ";
				String[] redItem = new String[]{};
				for(int i = 0; i < groups.size(); i++) {
					redItem = (String[])groups.get(i);
					contentText += "\n" + NumberUtils.positionName(groups.size(), i) + ": ";
					String contentText1 = "";
					for(int j = 0; j < redItem.length; j++) {
						String[] ids = null;
						// Group i is matched only against the i-th drawn number, so a ball counts
						// as hit only in its own position; with no draw every ball is unmarked.
						if(redItems.length <= 0) {
							ids = new String[]{};
						} else {
							ids = new String[]{""+redItems[i]};
						}
						boolean hit = containsNum(ids, redItem[j]);
						holder.numsView.addNumbers(makeRedBall(redItem[j], hit));
						
						if(! redItem[j].equals("-")) {
							contentText1 += "";
						}
						// '·' is copied as a space; other numbers get a trailing comma.
						contentText1 += redItem[j].equals("·") ? " " : redItem[j] + ",";
					}
					contentText += contentText1;
					
					// A '-' separator goes between groups but not after the last one.
					if(i < groups.size() - 1) {
						holder.numsView.addNumbers(makeSeparator("-"));
					}
				}
				contentText += "\n";

	            String num_type = "";
	            if(itemType == 0) {
	                num_type = "单注";
	            } else if(itemType == 1) {
	                num_type = "复式";
	            } else if(itemType == 2) {
	                num_type = "胆拖";
	            } else {
	                num_type = "其他";
	            }
	            holder.numsType.setText(num_type);
			}
			return contentText;
		}
		
		/**
		 * Builds balls for red/blue lotteries and returns the copy text. The ticket is split on
		 * '+' and '&' as in showMyHits. An '&' sets complexFlag to 1 and draws dan reds, a '+'
		 * separator, then tuo reds, with '·' standing for an empty side; otherwise plain reds and
		 * blues are drawn and their counts decide the type.
		 */
		private String buildPlainNums(ItemHolder holder, int position) {
            // key is the ticket's own name field, used for the isQilecai checks below.
            String key = items[position].name;
            int mul = items[position].multiple;
            String rawNums = items[position].numbers.replaceAll(" ", "");
            String contentText = "";
            
            // danType stays -1, shown as the other type, when the ticket text is empty.
            int danType = -1;
            int complexFlag = 1;
            String[] reds = new String[]{};
            String[] blues = new String[]{};
            String[] danReds = new String[]{};
            String[] tuoReds = new String[]{};
            if(rawNums != null && rawNums.length() > 0) {
            	int index = rawNums.indexOf("+");
            	if(index < 0) {
            		index = rawNums.indexOf("&");
            		if(index < 0) {
            			complexFlag = 0;
            			reds = rawNums.split(",");
            			danReds = new String[]{};
            			tuoReds = new String[]{};
            			blues = new String[]{};
            		} else {
            			complexFlag = 1;
            			if(index == 0) {
            				reds = new String[]{};
            				danReds = new String[]{};
            				if(index == rawNums.length() - 1) {
            					tuoReds = new String[]{};
            				} else {
            					tuoReds = rawNums.substring(index + 1, rawNums.length()).split(",");
            				}
            				blues = new String[]{};
            			} else {
            				reds = new String[]{};
            				danReds = rawNums.substring(0, index).split(",");
            				if(index == rawNums.length() - 1) {
            					tuoReds = new String[]{};
            				} else {
            					tuoReds = rawNums.substring(index + 1, rawNums.length()).split(",");
            				}
            				blues = new String[]{};
            			}
            		}
            	} else if(index == 0) {
            		complexFlag = 0;
            		reds = new String[]{};
            		danReds = new String[]{};
            		tuoReds = new String[]{};
            		if(index == rawNums.length() - 1) {
            			blues = new String[]{};
            		} else {
            			blues = rawNums.substring(index + 1, rawNums.length()).split(",");
            		}
            	} else {
            		String tempReds = rawNums.substring(0, index);
            		index = tempReds.indexOf("&");
            		if(index < 0) {
            			complexFlag = 0;
            			reds = tempReds.split(",");
            			danReds = new String[]{};
            			tuoReds = new String[]{};
            		} else {
            			complexFlag = 1;
            			if(index == 0) {
            				reds = new String[]{};
            				danReds = new String[]{};
            				if(index == tempReds.length() - 1) {
            					tuoReds = new String[]{};
            				} else {
            					tuoReds = tempReds.substring(index + 1, tempReds.length()).split(",");
            				}
            			} else {
            				reds = new String[]{};
            				danReds = tempReds.substring(0, index).split(",");
            				if(index == tempReds.length() - 1) {
            					tuoReds = new String[]{};
            				} else {
            					tuoReds = tempReds.substring(index + 1, tempReds.length()).split(",");
            				}
            			}
            		}
            		
            		index = rawNums.indexOf("+");
            		if(index == rawNums.length() - 1) {
            			blues = new String[]{};
            		} else {
            			tempReds = rawNums.substring(index + 1, rawNums.length());
            			blues = tempReds.substring(0, tempReds.length()).split(",");
            		}
            	}
            	
            	String issue = items[position].issue.trim();
	            String[] redNums = new String[]{};
	            String[] blueNums = new String[]{};
	            if(! TextUtils.isEmpty(issue)) {
                    redNums = parseRedNums(issue);
                    blueNums = parseBlueNums(issue);
                }
	            if(complexFlag != 0) {
                	//显示胆拖
                	danType = 2;
                	if(danReds.length > 0) {
                		for(int i = 0; i < danReds.length; i++) {
                		    boolean hit = containsNum(redNums, danReds[i]);
                		    holder.numsView.addNumbers(makeRedBall(danReds[i], hit));
                		}
                	} else {
                		holder.numsView.addNumbers(makeRedBall("·", false));
                	}
                	
                	holder.numsView.addNumbers(makeSeparator("+"));
                	
                	if(tuoReds.length > 0) {
                		for(int i = 0; i < tuoReds.length; i++) {
                            boolean hit = containsNum(redNums, tuoReds[i]);
                		    holder.numsView.addNumbers(makeRedBall(tuoReds[i], hit));
                		}
                	} else {
                		holder.numsView.addNumbers(makeRedBall("·", false));
                	}
                	// Blues are drawn after a second '+' only when the lottery has blues and
                	// isQilecai is false for key.
                	if(! TrendUtil.isQilecai(key) && lottery.blueCount > 0) {
                		holder.numsView.addNumbers(makeSeparator("+"));
                		
                		if(blues.length > 0) {
                			for(int i = 0; i < blues.length; i++) {
                                boolean hit = containsNum(blueNums, blues[i]);
                			    holder.numsView.addNumbers(makeBlueBall(blues[i], hit));
                			}
                		} else {
                			holder.numsView.addNumbers(makeBlueBall("·", false));
                		}
                	}
                } else {
                	//显示单式和复式
                	if(reds.length > 0) {
                		for(int i = 0; i < reds.length; i++) {
                            boolean hit = containsNum(redNums, reds[i]);
                		    holder.numsView.addNumbers(makeRedBall(reds[i], hit));
                		}
                	}
                	if(blues.length > 0) {
                		for(int i = 0; i < blues.length; i++) {
                            boolean hit = containsNum(blueNums, blues[i]);
                		    holder.numsView.addNumbers(makeBlueBall(blues[i], hit));
                		}
                	}
                	// With redCount 6 and blueCount 1: 6 reds and 1 blue give 0 (single); 8 reds
                	// and 1 blue, or 6 reds and 2 blues, give 1 (multiple); 5 reds and no blue
                	// give -1. For isQilecai keys the expected blue count is taken as 0.
                	int blueCount = (lottery.blueCount > 0 && ! TrendUtil.isQilecai(key)) ? lottery.blueCount : 0;
                	if(reds.length < lottery.redCount && blues.length < blueCount) {
                		danType = -1;
                	} else if(reds.length > lottery.redCount || blues.length != blueCount) {
                		danType = 1;
                	} else {
                		danType = 0;
                	}
                }
            	
                // The clickable number view is added only for single tickets of the two lotteries
                // checked here when subscribe is supported; '+' becomes ',' so reds and blues form
                // one list.
                if(SysInfo.supportsSubscribe) {
                    if(TrendUtil.isShuangseqiu(lottery.code) || TrendUtil.isDaletou(lottery.code)) {
                        if(danType == 0) {
                            holder.dnaLayout.setVisibility(View.VISIBLE);
                            contentText = items[position].numbers.trim().replace("+", ",").replaceAll(" ", "");

                            holder.dnaLayout.removeAllViews();
                            holder.dnaLayout.addView(AppUtil.createClickableTextView(getActivity(), lottery.code, contentText));
                        }
                    }
                }
            	
            	String typeName = "其他";
            	if(danType == 0) {
            		typeName = "单注";
            	} else if(danType == 1) {
            		typeName = "复式";
            	} else if(danType == 2) {
            		typeName = "胆拖";
            	}
                holder.numsType.setText(typeName);
            } 
            
            //show red/blue content text
            String showNums = items[position].numbers.trim().replace("&", " \n红球拖码: ").replace("+", " \n蓝球: ");
            // showNums relabels the raw text: '&' starts a tuo red line and '+' a blue line, and
            // the prefix chosen here labels the first part as dan reds or plain reds. For
            // "01,02&03+04" the copy text lists 01,02 as dan reds, 03 as tuo reds and 04 as blue.
            String makeupNums = "";
            if(complexFlag != 0) {
            	makeupNums = "\n红球胆码: " + showNums;
            } else {
            	makeupNums = "\n红球: " + showNums;
            }
            
            String numsType = "";
            if(danType == 0) {
                numsType = "单注";
            } else if(danType == 1) {
                numsType = "复式";
            } else if(danType == 2) {
                numsType = "胆拖";
            } else {
                numsType = "其他";
            }
            // The returned copy text is the lottery name, the type label and the relabelled
            // numbers.
            contentText = lottery.name + "选号[选号类型: " + numsType + "]" + makeupNums + "\n";
        	
            return contentText;
		}
		
        /**
         * The hit flag goes to the view factory; every ball uses textSize, a 0.84 text scale and a
         * visible ring.
         */
        private NumberView makeRedBall(String num, boolean hit) {
            NumberView nv = NumberView.createRed(getActivity(), num, hit);
            nv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            nv.textSizeScale = 0.84f;
            nv.ringColor = Color.parseColor("#ffd7d7");
            nv.showRing = true;
            
            return nv;
        }
        
        private NumberView makeBlueBall(String num, boolean hit) {
            NumberView nv = NumberView.createBlue(getActivity(), num, hit);
            nv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            nv.textSizeScale = 0.84f;
            nv.ringColor = Color.parseColor("#d6f2fe");
            nv.showRing = true;
            
            return nv;
        }
        
        /**
         * A separator is a blue ball with transparent fills and ring, dark gray text and half the
         * ball text size, so only its symbol shows between balls.
         */
        private NumberView makeSeparator(String text) {
            NumberView separator = NumberView.createBlue(getActivity(), text, false);
            separator.selectedTextColor = Color.DKGRAY;
            separator.unselectedTextColor = Color.DKGRAY;
            separator.selectedBgColor = Color.TRANSPARENT;
            separator.normalBgColor = Color.TRANSPARENT;
            separator.ringColor = Color.TRANSPARENT;
            separator.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * 0.5f);
            
            return separator;
        }
        
        /**
         * Asks before deleting every ticket stored for the issue; cancel only closes the dialog.
         */
        private void confirmClear(final String issue) {
            final CommonDialog dialog = new CommonDialog(getActivity(), R.style.common_dialog);
            dialog.setTitleText("清空第" + issue + "期号码");
            dialog.setContentText("点击 '确定' 按钮可以清空本期所有已存储的号码, 确定要清空？", 0);
            dialog.setCancelButton("取消", 0, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setOkButton("确定", 0, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This deletes every stored ticket of the issue for the current lottery
                    // only, before reloading.
                    dbManager.deleteRows(MyNumsDbManager.tableName(), " issue = ? and lotterykey = ? ", new String[] {issue, lottery.code});
                    dialog.dismiss();
                    reload();
                }
            });
            dialog.show();
        }
		
		@Override
		public View getHeaderView(int position, View convertView, ViewGroup parent) {
            final HeaderHolder holder;
            if (convertView == null) {
                holder = new HeaderHolder();
                convertView = inflater.inflate(R.layout.sticky_header, parent, false);
                holder.title = (TextView) convertView.findViewById(R.id.header_title);
                convertView.setTag(holder);
            } else {
                holder = (HeaderHolder) convertView.getTag();
            }
            
            final String issue = items[position].issue;            
            if(lottery.code.equals(items[position].name)) {
            	if(issue != null && issue.trim().length() > 0 && dataManager != null) {
	            	String[] values = parseRedNums(issue);
	            	String numbers = "";
	    			for(int i = 0; i < values.length; i++) {
	    				numbers += values[i] + " ";
	    			}
	    			
	            	values = parseBlueNums(issue);
	    			for(int i = 0; i < values.length; i++) {
	    				if(i == 0) {
	    					numbers += "+ ";
	    				}
	    				numbers += values[i] + " ";
	    			}
	    			
	    			if(numbers.length() <= 0) {
	    	            holder.title.setText(getString(R.string.selection_issue_index_des, issue));
	    			} else {
		            	String text = getString(R.string.selection_issue_nums_des, issue, numbers);
		                holder.title.setText(text);
	    			}
            	} else {
                    holder.title.setText(getString(R.string.selection_issue_index_des, issue));
            	}
            } else {
                holder.title.setText(getString(R.string.selection_issue_index_des, issue));
            }
            
            // Long-pressing a header opens confirmClear for its issue.
            if(issue != null) {
                convertView.setLongClickable(true);
                convertView.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        confirmClear(issue);
                        return false;
                    }
                });
            }
            
            return convertView;
        }
		
		@Override
		public long getHeaderId(int position) {
			// Rows in the same issue section get equal ids, which is what groups them under one
			// sticky header.
			return getSectionForPosition(position);
		}
		
        /**
         * Section numbers outside the range are clamped to the first or last section.
         */
        @Override
        public int getPositionForSection(int section) {
            if (section >= sectionPositions.length) {
                section = sectionPositions.length - 1;
            } else if (section < 0) {
                section = 0;
            }
            return sectionPositions[section];
        }
        
        @Override
        public int getSectionForPosition(int position) {
            for (int i = 0; i < sectionPositions.length; i++) {
                if (position < sectionPositions[i]) {
                    return i - 1;
                }
            }
            return sectionPositions.length - 1;
        }
        
        @Override
        public Object[] getSections() {
            return sectionTitles;
        }
                
        class HeaderHolder {
            TextView title;
        }
        
        class ItemHolder {
            TextView title;
            TextView numsType;
            NumsView numsView;
            LinearLayout dnaLayout;
            LinearLayout btnLayout;
        }
	}

    @Override
    public void onSuccess(int queryId, Object response, Object tag) {
        switch (queryId) {
        case 1:
            JSONObject data = (JSONObject)response;
            if(data != null) {
                String red = null, blue = null, up = null;
                try {
                    red = data.optString("hit_reds", null);
                    blue = data.optString("hit_blues", null);
                    up = data.optString("upby", null);
                } catch(Exception e) {
                    e.printStackTrace();
                }
                if(! TextUtils.isEmpty(red)) {
                    totalRed.setText(red);
                    totalRed.setVisibility(View.VISIBLE);
                    totalRedTitle.setVisibility(View.VISIBLE);
                } else {
                    totalRed.setVisibility(View.GONE);
                    totalRedTitle.setVisibility(View.GONE);
                }
                if(! TextUtils.isEmpty(blue)) {
                    totalBlue.setText(blue);
                    totalBlue.setVisibility(View.VISIBLE);
                    totalBlueTitle.setVisibility(View.VISIBLE);
                } else {
                    totalBlue.setVisibility(View.GONE);
                    totalBlueTitle.setVisibility(View.GONE);
                }
                if(! TextUtils.isEmpty(up)) {
                    totalUp.setText("比随机选号提高约" + up);
                    totalUp.setVisibility(View.VISIBLE);
                } else {
                    totalUp.setVisibility(View.GONE);
                }
            }
            break;
        }
    }
}

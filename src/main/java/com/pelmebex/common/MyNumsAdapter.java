/*
 * Binds a mixed list of issue headers, section labels, draw-result pairs and bet tickets into
 * RecyclerView rows for one lottery, drawing each ticket's numbers as red and blue balls and
 * highlighting the ones that match drawn numbers. The constructor resolves the lottery config from
 * a code string, and convert takes a different binding path per entry class, in step with the view
 * types from getItemViewType. Match strings come from setSelectedNums for status-1 tickets and
 * from the per-issue map given to setSelectedNumbers for the rest, so both should be set before
 * rows bind. In edit mode, row clicks toggle selection on tickets and issue headers, which
 * updateChecked keeps in agreement, and buildSelectedText turns the checked tickets into text.
 */
package com.pelmebex.common;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import com.pelmebex.common.adapter.base.BaseRecyclerAdapter;
import com.pelmebex.common.adapter.base.BaseViewHolder;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.common.util.NumberUtils;
import com.pelmebex.common.widget.ItemActionListener;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.domain.BetTicket;
import com.pelmebex.core.view.NumberView;
import com.pelmebex.lottery.Lottery;
import com.pelmebex.mynums.NumsItem;
import com.pelmebex.mynums.NumsLabel;
import com.pelmebex.mynums.NumsPair;
import com.pelmebex.mynums.NumsView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class MyNumsAdapter extends BaseRecyclerAdapter
{
	/**
	 * Ball text size in pixels, set once in the constructor from 15dp and applied by redBall and
	 * blueBall.
	 */
	private float textSize;
	/**
	 * Drawn numbers used for status-1 tickets; convert reads only index 1, and only when the array
	 * holds exactly two entries.
	 */
	private String[] selectedNums;
	/**
	 * Config of the adapter's own lottery; its code picks the rendering branches and its name
	 * heads the built texts.
	 */
	private TrendUtil.LotteryConfig2 trendInfo;
	private Context context;
	private boolean editMode;
	private ItemActionListener itemListener;
	private final Object lock;
	/**
	 * Maps an issue to its drawn-number string, read for every ticket whose status is not 1.
	 */
	private HashMap<String, String> selectedNumbers;
	// Lotteries whose first-zone numbers may also match the second zone of the draw
	private String[] specialLotteryCodes;
	
	public MyNumsAdapter(Context context, List dataList, String extra, ItemActionListener itemListener)
	{
		// textSize is first zeroed and then set from the display density below, so the later value
		// is the one used.
		super(context, dataList);
		this.lock = new Object();
		this.textSize = 0;
		this.specialLotteryCodes = new String[] { "qilecai", "fujian_ticai31x7", "fujian_fujian36x7", "heilongjiang_fucai36x7", "shenzhen_shenzhenfengcai", "liaoning_fucai35x7", "xinjiang_xinjiangfengcai25x7", "guangdong_fucai36x7", "xinjiang_xinjiangfengcai35x7" };
		this.context = context;
		this.textSize = NumberUtils.dpToPx(context, 15.0f);
		// The extra argument is a lottery code, turned into a type and then into the config every
		// other method reads.
		Lottery.LotteryType type = TrendUtil.fromCode(extra);
		this.trendInfo = TrendUtil.getConfig(type);
		this.itemListener = itemListener;
		this.selectedNumbers = new HashMap<String, String>();
	}
	
	public void setEditMode(boolean editMode)
	{
		this.editMode = editMode;
	}
	
	public void setSelectedNumbers(HashMap<String, String> selectedNums)
	{
		// Clearing first and then copying the entries replaces the whole map, so issues missing
		// from the new map lose their old match string.
		this.selectedNumbers.clear();
		this.selectedNumbers.putAll(selectedNums);
	}
	
	public void setSelectedNums(String[] selectedNums)
	{
		// Copies element by element into a fresh array, so later writes to the caller's array do
		// not change what rows show.
		this.selectedNums = new String[selectedNums.length];
		for (int i = 0; i < selectedNums.length; i++)
		{
			this.selectedNums[i] = selectedNums[i];
		}
	}
	
	public boolean isSpecialLottery(String code)
	{
		// Checks a fixed list of four codes; this list is separate from specialLotteryCodes and
		// shares only one code with it.
		return "daletou".equals(code) || "shuangseqiu".equals(code) || "qilecai".equals(code) || "huadong_fucai15x5".equals(code);
	}
	
	public boolean isSupportedBet(BetTicket item)
	{
		// A ticket passes only if its name maps to a type in SupportedLotteryTypes and its
		// multiple is neither 3 nor 4.
		Lottery.LotteryType type = TrendUtil.fromCode(item.name);
		return Arrays.asList(SupportedLotteryTypes.lotteryTypes).contains(type) && item.multiple != 3 && item.multiple != 4;
	}
	
	public boolean isSingleBet(BetTicket item)
	{
		// Requires multiple 0, and tests the adapter's configured lottery rather than the ticket's
		// own name, so every ticket is judged against the same excluded list.
		return item.multiple == 0 && !TrendUtil.isQilecai(this.trendInfo.code) && !TrendUtil.isFucai15xuan5(this.trendInfo.code) && !TrendUtil.isFujian31xuan7(this.trendInfo.code) && !TrendUtil.isFujian36xuan7(this.trendInfo.code) && !TrendUtil.isHeilongjiang36xuan7(this.trendInfo.code) && !TrendUtil.isShenzhenFengcai(this.trendInfo.code) && !TrendUtil.isLiaoning35xuan7(this.trendInfo.code) && !TrendUtil.isXinjiang35xuan7(this.trendInfo.code) && !TrendUtil.isXinjiang25xuan7(this.trendInfo.code) && !TrendUtil.isGuangdong36xuan7(this.trendInfo.code);
	}
	
	/**
	 * The issue header is selected only if no ticket of that issue is still eligible and unchecked,
	 * that is, unselected with status 0 and bonus 0.
	 */
	public void updateChecked(String issue)
	{
		// Starts true so an issue with no eligible unchecked tickets gets a selected header,
		// including an issue with no tickets at all.
		boolean selected = true;
		NumsItem target = null;
		for (Object obj : datas)
		{
			if (obj instanceof NumsItem)
			{
				NumsItem item = (NumsItem)obj;
				if (item.issue.equals(issue))
				{
					target = item;
					// The header is only remembered, not used to decide the state; the loop goes
					// on to scan tickets.
					continue;
				}
			}
			else if (obj instanceof BetTicket)
			{
				BetTicket ticket = (BetTicket)obj;
				if (ticket.issue.equals(issue) && ticket.bonus == 0 && ticket.status == 0 && !ticket.selected)
				{
					selected = false;
					break;
				}
			}
		}
		// Rows refresh only when a header for the issue exists in the list.
		if (target != null)
		{
			target.selected = selected;
			this.notifyDataChanged();
		}
	}
	
	// Numbers are compared zero-padded; index -1 searches every position
	private boolean containsNumber(String[] nums, String num, int index)
	{
		boolean contains = false;
		if (nums != null && nums.length > 0 && !TextUtils.isEmpty(num))
		{
			// Example: "5" becomes "05" and so equals a stored "05" or "5", which is padded the
			// same way below.
			if (num.length() <= 1)
			{
				num = "0" + num;
			}
			if (index == -1)
			{
				for (int i = 0; i < nums.length; ++i)
				{
					String candidate = nums[i];
					if (candidate.length() <= 1)
					{
						candidate = "0" + candidate;
					}
					if (num.equals(candidate))
					{
						contains = true;
						break;
					}
				}
			}
			else if (index < nums.length)
			{
				String candidate = nums[index];
				if (candidate.length() <= 1)
				{
					candidate = "0" + candidate;
				}
				if (num.equals(candidate))
				{
					contains = true;
				}
			}
		}
		return contains;
	}
	
	/**
	 * Builds a ball row from a ticket string where "+" splits the first and second zones and ","
	 * splits numbers, highlighting each number found in the matching zone of the selected string;
	 * spaces are removed from both strings first.
	 */
	private void renderBalls(NumsView view, int multiple, String nums, String selected)
	{
		view.removeAllViews();
		view.spacing = 8;
		view.scale = 1.85f;
		nums = nums.replaceAll(" ", "");
		selected = selected.replace(" ", "");
		if (multiple == 1 && TrendUtil.isInGroupA(this.trendInfo.code))
		{
			// Positional format: each position is a bracketed group, e.g. (1,2)(3)
			String[] selectArray = null;
			if (TextUtils.isEmpty(selected))
			{
				selectArray = null;
			}
			else
			{
				// A null array here means nothing is highlighted; any non-empty selection turns
				// highlighting on for both zones.
				selectArray = selected.split("\\+");
			}
			String[] zones = nums.split("\\+");
			if (zones.length > 0)
			{
				String red = zones[0];
				String[] selectedRedArray = null;
				if (selectArray != null)
				{
					selectedRedArray = selectArray[0].split(",");
				}
				// Strips the outer brackets, then splits on ")(": "(1,2)(3)" gives groups "1,2"
				// and "3".
				red = red.substring(1, red.length() - 1);
				String[] redGroups = red.split("\\)\\(");
				for (int i = 0; i < redGroups.length; ++i)
				{
					String redItem = redGroups[i];
					String[] redNums = redItem.split(",");
					view.addNumbers(this.grayText("("));
					for (String redNum : redNums)
					{
						String redSelectedNum = "";
						if (selectedRedArray != null)
						{
							// Group i is compared with the i-th selected number only. With the
							// draw "2,3", group "1,2" highlights 2 and group "3" highlights 3.
							redSelectedNum = selectedRedArray[i];
						}
						String paddedRedNum = redNum;
						if (redNum.length() <= 1)
						{
							paddedRedNum = "0" + redNum;
						}
						if (selectArray != null && !TextUtils.isEmpty(redSelectedNum))
						{
							if (redSelectedNum.length() <= 1)
							{
								redSelectedNum = "0" + redSelectedNum;
							}
						}
						boolean isSelected = false;
						boolean showSelected = false;
						if (selectArray != null)
						{
							showSelected = true;
						}
						if (showSelected && redSelectedNum.equals(paddedRedNum))
						{
							isSelected = true;
						}
						view.addNumbers(this.redBall(redNum, isSelected));
					}
					view.addNumbers(this.grayText(")"));
				}
			}
			if (zones.length > 1)
			{
				String blue = zones[1];
				String[] selectedBlueArray = null;
				if (selectArray != null)
				{
					// Reads the second selected zone, so the selection string is expected to carry
					// a "+" whenever the ticket has a second zone.
					selectedBlueArray = selectArray[1].split(",");
				}
				blue = blue.substring(1, blue.length() - 1);
				String[] blueGroups = blue.split("\\)\\(");
				for (int j = 0; j < blueGroups.length; ++j)
				{
					String blueItem = blueGroups[j];
					String[] blueNums = blueItem.split(",");
					view.addNumbers(this.grayText("("));
					for (String blueNum : blueNums)
					{
						String blueSelectedNum = "";
						if (selectedBlueArray != null)
						{
							blueSelectedNum = selectedBlueArray[j];
						}
						String paddedBlueNum = blueNum;
						if (blueNum.length() <= 1)
						{
							paddedBlueNum = "0" + blueNum;
						}
						if (selectArray != null && !TextUtils.isEmpty(blueSelectedNum))
						{
							if (blueSelectedNum.length() <= 1)
							{
								blueSelectedNum = "0" + blueSelectedNum;
							}
						}
						boolean isSelected = false;
						boolean showSelected = false;
						if (selectArray != null)
						{
							showSelected = true;
						}
						if (showSelected && blueSelectedNum.equals(paddedBlueNum))
						{
							isSelected = true;
						}
						view.addNumbers(this.blueBall(blueNum, isSelected));
					}
					view.addNumbers(this.grayText(")"));
				}
			}
		}
		else
		{
			String[] zones = nums.split("\\+");
			String[] selectArray = null;
			if (TextUtils.isEmpty(selected))
			{
				// An empty selection becomes an empty array, so the length checks below leave
				// every ball unhighlighted.
				selectArray = new String[0];
			}
			else
			{
				selectArray = selected.split("\\+");
			}
			boolean isSelected = false;
			// Multiples 0, 1 and 4 fall through to the plain branch at the bottom; only 2 and 3
			// get their own layouts here.
			if (multiple != 0 && multiple != 1 && multiple != 4)
			{
				if (multiple == 2)
				{
					if (zones.length > 0)
					{
						// Within a zone, "&" splits the two parts, which are drawn with a "+"
						// separator between them. Example: "01,02&03,04" draws 01 02 + 03 04, each
						// matched anywhere in the selected first zone.
						String[] rt = zones[0].split("&");
						if (rt.length > 0)
						{
							String[] rd = rt[0].split(",");
							for (String redNum : rd)
							{
								isSelected = false;
								if (selectArray.length > 0)
								{
									isSelected = this.containsNumber(selectArray[0].split(","), redNum, -1);
								}
								view.addNumbers(this.redBall(redNum, isSelected));
							}
						}
						if (rt.length > 1)
						{
							view.addNumbers(this.plainSeparator("+"));
							String[] rd2 = rt[1].split(",");
							for (String redNum : rd2)
							{
								isSelected = false;
								if (selectArray.length > 0)
								{
									isSelected = this.containsNumber(selectArray[0].split(","), redNum, -1);
								}
								view.addNumbers(this.redBall(redNum, isSelected));
							}
						}
					}
					if (zones.length > 1)
					{
						view.addNumbers(this.plainSeparator("+"));
						// The second zone is split on "&" the same way and matched against the
						// selected second zone.
						String[] bt = zones[1].split("&");
						if (bt.length > 0)
						{
							String[] blueDan = bt[0].split(",");
							for (String blueNum : blueDan)
							{
								isSelected = false;
								if (selectArray.length > 1)
								{
									isSelected = this.containsNumber(selectArray[1].split(","), blueNum, -1);
								}
								view.addNumbers(this.blueBall(blueNum, isSelected));
							}
						}
						if (bt.length > 1)
						{
							view.addNumbers(this.plainSeparator("+"));
							String[] blueTuo = bt[1].split(",");
							for (String blueNum : blueTuo)
							{
								isSelected = false;
								if (selectArray.length > 1)
								{
									isSelected = this.containsNumber(selectArray[1].split(","), blueNum, -1);
								}
								view.addNumbers(this.blueBall(blueNum, isSelected));
							}
						}
					}
				}
				else if (multiple == 3)
				{
					if (zones.length > 0)
					{
						String[] rd = zones[0].split(",");
						if (selectArray.length <= 0 || selectArray[0] == null)
						{
							for (int k = 0; k < rd.length; ++k)
							{
								String redNum = rd[k];
								view.addNumbers(this.redBall(redNum, false));
							}
						}
						else
						{
							// A red number is highlighted only when it appears exactly twice among
							// the selected first-zone numbers: with "1,1,5", ball "1" is
							// highlighted and ball "5" is not. Values are compared without zero
							// padding.
							String[] ryms = selectArray[0].split(",");
							for (int k = 0; k < rd.length; ++k)
							{
								int redCount = 0;
								for (int j = 0; j < ryms.length; ++j)
								{
									if (rd[k].equals(ryms[j]))
									{
										++redCount;
									}
								}
								view.addNumbers(this.redBall(rd[k], redCount == 2));
							}
						}
					}
					if (zones.length > 1)
					{
						view.addNumbers(this.plainSeparator("+"));
						String[] bl = zones[1].split(",");
						isSelected = false;
						if (selectArray.length <= 0 || selectArray[0] == null)
						{
							for (int k = 0; k < bl.length; ++k)
							{
								String blueNum = bl[k];
								view.addNumbers(this.redBall(blueNum, false));
							}
						}
						else
						{
							for (int k = 0; k < bl.length; ++k)
							{
								String blueNum = bl[k];
								isSelected = false;
								// This is a substring test on the raw selected first-zone text,
								// not a split comparison, so "5" is found in "1,1,5".
								if (selectArray[0].contains(blueNum))
								{
									isSelected = true;
								}
								view.addNumbers(this.redBall(blueNum, isSelected));
								isSelected = false;
							}
						}
					}
				}
			}
			else
			{
				if (zones.length > 0)
				{
					String[] rd = zones[0].split(",");
					for (int i = 0; i < rd.length; ++i)
					{
						String redNum = rd[i];
						isSelected = false;
						boolean isTuomaQilecai = false;
						// Linear search of specialLotteryCodes for the configured code; the same
						// answer is computed again for each ball.
						for (int m = 0; m < this.specialLotteryCodes.length; ++m)
						{
							if (this.trendInfo.code.equals(this.specialLotteryCodes[m]))
							{
								isTuomaQilecai = true;
								break;
							}
						}
						if (isTuomaQilecai)
						{
							if (selectArray.length > 1)
							{
								// For these lotteries a first-zone number is checked against the
								// selected second zone first; a hit is drawn as a blue ball and
								// skips the red check.
								isSelected = this.containsNumber(selectArray[1].split(","), redNum, (TrendUtil.isInGroupA(this.trendInfo.code) && multiple == 0) ? i : -1);
							}
							if (isSelected)
							{
								view.addNumbers(this.blueBall(redNum, isSelected));
								continue;
							}
						}
						if (selectArray.length > 0)
						{
							// Positional matching (index i) is used only for group-A lotteries
							// with single bets; otherwise the number may sit at any position in
							// the selected zone.
							isSelected = this.containsNumber(selectArray[0].split(","), redNum, (TrendUtil.isInGroupA(this.trendInfo.code) && multiple == 0) ? i : -1);
						}
						view.addNumbers(this.redBall(redNum, isSelected));
					}
				}
				if (zones.length > 1)
				{
					String[] bn = zones[1].split(",");
					for (int i = 0; i < bn.length; ++i)
					{
						String blueNum = bn[i];
						isSelected = false;
						if (selectArray.length > 1)
						{
							isSelected = this.containsNumber(selectArray[1].split(","), blueNum, (TrendUtil.isInGroupA(this.trendInfo.code) && multiple == 0) ? i : -1);
						}
						view.addNumbers(this.blueBall(blueNum, isSelected));
					}
				}
			}
		}
	}
	
	/**
	 * Creates a red ball with fixed pale background, red text and a ring, sized from textSize and
	 * scaled to 0.84.
	 */
	private NumberView redBall(String text, boolean isSelected)
	{
		NumberView numberRed = NumberView.createRed(this.context, text, isSelected);
		numberRed.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize);
		numberRed.textSizeScale = 0.84f;
		numberRed.normalBgColor = Color.parseColor("#fae9ec");
		numberRed.unselectedTextColor = Color.parseColor("#d81e36");
		numberRed.ringColor = Color.parseColor("#fccdd0");
		numberRed.showRing = true;
		return numberRed;
	}
	
	/**
	 * Same as redBall but with the blue color set.
	 */
	private NumberView blueBall(String text, boolean isSelected)
	{
		NumberView numberBlue = NumberView.createBlue(this.context, text, isSelected);
		numberBlue.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize);
		numberBlue.textSizeScale = 0.84f;
		numberBlue.normalBgColor = Color.parseColor("#e7f3fa");
		numberBlue.unselectedTextColor = Color.parseColor("#1e7fd9");
		numberBlue.ringColor = Color.parseColor("#abcce8");
		numberBlue.showRing = true;
		return numberBlue;
	}
	
	/**
	 * A transparent, ringless dark-gray label used for the "+" between zones or parts.
	 */
	private NumberView plainSeparator(String text)
	{
		NumberView numberBlue = NumberView.createBlue(this.context, text, false);
		numberBlue.selectedTextColor = Color.DKGRAY;
		numberBlue.unselectedTextColor = Color.DKGRAY;
		numberBlue.selectedBgColor = Color.TRANSPARENT;
		numberBlue.normalBgColor = Color.TRANSPARENT;
		numberBlue.ringColor = Color.TRANSPARENT;
		numberBlue.textSizeScale = 0.84f;
		numberBlue.showRing = false;
		return numberBlue;
	}
	
	/**
	 * A transparent, ringless light-gray label used for the brackets around each group in the
	 * positional format.
	 */
	private NumberView grayText(String text)
	{
		NumberView numberBlue = NumberView.createBlue(this.context, text, false);
		numberBlue.selectedTextColor = Color.parseColor("#AAAAAA");
		numberBlue.unselectedTextColor = Color.parseColor("#AAAAAA");
		numberBlue.selectedBgColor = Color.TRANSPARENT;
		numberBlue.normalBgColor = Color.TRANSPARENT;
		numberBlue.ringColor = Color.TRANSPARENT;
		numberBlue.textSizeScale = 0.84f;
		numberBlue.showRing = false;
		return numberBlue;
	}
	
	public void removeEmptyEntries(ArrayList<BetTicket> list)
	{
		if (list != null && list.size() > 0)
		{
			for (int i = 0; i < list.size(); ++i)
			{
				if (TextUtils.isEmpty(list.get(i).issue))
				{
					// After a removal the next element shifts into slot i, so i is stepped back to
					// check it; with issues "", "" and "x", both empties go.
					list.remove(i);
					--i;
				}
			}
		}
	}
	
	@Override
	public void convert(BaseViewHolder viewHolder, final int position, final Object entry)
	{
		if (entry instanceof NumsItem)
		{
			final NumsItem item = (NumsItem)entry;
			// Issue header row: name, issue with a suffix, and an open-status label chosen by
			// openStatus == 1.
			viewHolder.setText2(AppResources.IdRes.name, item.text);
			viewHolder.setText2(AppResources.IdRes.issue, item.issue + "期");
			viewHolder.setText2(AppResources.IdRes.open_status, (item.openStatus == 1) ? "已开奖" : "未开奖");
			viewHolder.setVisible(AppResources.IdRes.checkbox, this.editMode);
			viewHolder.getImageView(AppResources.IdRes.checkbox).setSelected(item.selected);
			final BaseViewHolder holder = viewHolder;
			viewHolder.getRootView().setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (MyNumsAdapter.this.editMode)
					{
						// Toggling a header copies its new state onto every ticket of that issue
						// with status 0 and bonus 0, the same tickets updateChecked looks at.
						item.selected = !item.selected;
						for (int i = 0; i < MyNumsAdapter.this.datas.size(); ++i)
						{
							Object obj = MyNumsAdapter.this.datas.get(i);
							if (obj != null)
							{
								if (obj instanceof BetTicket)
								{
									BetTicket b = (BetTicket)obj;
									if (b.status == 0 && b.issue.equals(item.issue) && b.bonus == 0)
									{
										b.selected = item.selected;
									}
								}
							}
						}
						if (MyNumsAdapter.this.itemListener != null)
						{
							// The listener gets true and action 0 for selection changes; the
							// operation button below sends false and its view id instead.
							MyNumsAdapter.this.itemListener.onItemAction(true, 0, item, holder.getRootView(), position);
						}
					}
				}
			});
		}
		else if (entry instanceof NumsLabel)
		{
			NumsLabel label = (NumsLabel)entry;
			viewHolder.setText2(AppResources.IdRes.title, label.text);
		}
		else if (entry instanceof NumsPair)
		{
			NumsPair pair = (NumsPair)entry;
			viewHolder.setText2(AppResources.IdRes.issue, pair.first + "期");
			NumsView nv = (NumsView)viewHolder.findView(AppResources.IdRes.nums_view);
			// Passes the same string as both numbers and selection with multiple 0, so each ball
			// is compared against the drawn numbers themselves.
			this.renderBalls(nv, 0, pair.second, pair.second);
			viewHolder.setVisible(AppResources.IdRes.div, this.editMode);
		}
		else if (entry instanceof BetTicket)
		{
			final BetTicket ticket = (BetTicket)entry;
			Log.e("lsy", "number数据格式===" + ticket.numbers);
			String multipleText = "";
			// Bonus 0 rows always show the ball view and label the ticket by its multiple (0 to
			// 4); bonus 1 rows are draw results and show balls only when numbers are present.
			if (ticket.bonus == 0)
			{
				viewHolder.setVisible(AppResources.IdRes.nums_view, true);
				if (ticket.multiple == 0)
				{
					multipleText = "单注";
				}
				else if (ticket.multiple == 1)
				{
					multipleText = "复式";
				}
				else if (ticket.multiple == 2)
				{
					multipleText = "胆拖";
				}
				else if (ticket.multiple == 3)
				{
					multipleText = "组三";
				}
				else if (ticket.multiple == 4)
				{
					multipleText = "组六";
				}
			}
			else if (ticket.bonus == 1)
			{
				viewHolder.setVisible(AppResources.IdRes.nums_view, !TextUtils.isEmpty(ticket.numbers));
				multipleText = "开奖";
			}
			viewHolder.setText2(AppResources.IdRes.name, multipleText);
			String selectedStr = "";
			// Status-1 tickets match against the second entry of selectedNums; all others look up
			// their issue's string in selectedNumbers, falling back to an empty string.
			if (ticket.status == 1)
			{
				if (this.selectedNums != null && this.selectedNums.length == 2)
				{
					selectedStr = this.selectedNums[1];
				}
			}
			else
			{
				String value = this.selectedNumbers.get(ticket.issue);
				if (value != null)
				{
					selectedStr = value;
				}
			}
			NumsView nv = (NumsView)viewHolder.findView(AppResources.IdRes.nums_view);
			this.renderBalls(nv, ticket.multiple, ticket.numbers, selectedStr);
			// The operation button shows only outside edit mode and never on draw-result rows.
			viewHolder.setVisible(AppResources.IdRes.operation, ticket.bonus != 1 && !this.editMode);
			final BaseViewHolder holder = viewHolder;
			viewHolder.getImageView(AppResources.IdRes.operation).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (MyNumsAdapter.this.itemListener != null)
					{
						MyNumsAdapter.this.itemListener.onItemAction(false, AppResources.IdRes.operation, ticket, holder.getRootView(), position);
					}
				}
			});
			if (!this.editMode)
			{
				viewHolder.setVisible(AppResources.IdRes.checkbox, false);
			}
			else
			{
				// In edit mode the checkbox is hidden, not removed, on draw-result rows only.
				viewHolder.setHidden(AppResources.IdRes.checkbox, ticket.bonus == 1);
			}
			final ImageView checkView = viewHolder.getImageView(AppResources.IdRes.checkbox);
			checkView.setSelected(ticket.selected);
			final BaseViewHolder rowHolder = viewHolder;
			viewHolder.getRootView().setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (MyNumsAdapter.this.editMode)
					{
						// Flips the ticket, updates its checkbox at once, then lets updateChecked
						// recompute the issue header, which also refreshes the list.
						ticket.selected = !ticket.selected;
						checkView.setSelected(ticket.selected);
						MyNumsAdapter.this.updateChecked(ticket.issue);
						if (MyNumsAdapter.this.itemListener != null)
						{
							MyNumsAdapter.this.itemListener.onItemAction(true, 0, ticket, rowHolder.getRootView(), position);
						}
					}
				}
			});
		}
	}
	
	@Override
	public int getLayoutId(int viewType)
	{
		// These ids must match the values from getItemViewType; type 1 and any unknown type use
		// the default ticket layout.
		if (viewType == 2)
		{
			return AppResources.LayoutRes.list_entry_mynum_section_title;
		}
		if (viewType == 3)
		{
			return AppResources.LayoutRes.list_entry_mynum_section_issue;
		}
		if (viewType == 4)
		{
			return AppResources.LayoutRes.list_entry_mynums_shouhao_item;
		}
		if (viewType == 5)
		{
			return AppResources.LayoutRes.list_entry_mynums_divider;
		}
		return AppResources.LayoutRes.list_entry_mynums_item;
	}
	
	@Override
	public int getItemViewType(int position, Object item)
	{
		// The check order sets the view type per entry class; anything not one of the four known
		// classes becomes type 5, the divider layout.
		if (item instanceof NumsLabel)
		{
			return 2;
		}
		if (item instanceof NumsItem)
		{
			return 3;
		}
		if (item instanceof NumsPair)
		{
			return 4;
		}
		if (item instanceof BetTicket)
		{
			return 1;
		}
		return 5;
	}
	
	public String buildTicketText(BetTicket ticket)
	{
		// The text starts with the lottery name from the config, then adds one block shaped by the
		// ticket's multiple.
		String ret = this.trendInfo.name + "选号:\n";
		if (ticket.multiple == 0 || ticket.multiple == 1 || ticket.multiple == 4)
		{
			String fs = "";
			if (ticket.multiple == 0)
			{
				fs = "单选:\n";
			}
			else if (ticket.multiple == 1)
			{
				fs = "复式:\n";
			}
			else
			{
				fs = "组六:\n红球: ";
			}
			// Multiples 0, 1 and 4 add their numbers with spaces removed; multiple 4 also puts a
			// red-ball prefix before them.
			ret += fs + ticket.numbers.replace(" ", "") + "\n";
		}
		else if (ticket.multiple == 2)
		{
			String dantuo = "";
			// "+" splits off the second zone and "&" splits the first zone in two; "01&02,03+04"
			// yields one line for 01, one for 02,03 and one for 04.
			final String[] items = ticket.numbers.split("\\+");
			if (items.length > 0)
			{
				final String[] parts = items[0].split("&");
				if (parts.length > 0)
				{
					dantuo = dantuo + "红球胆码:" + parts[0] + "\n";
				}
				if (parts.length > 1)
				{
					dantuo = dantuo + "红球拖码:" + parts[1] + "\n";
				}
			}
			if (items.length > 1)
			{
				dantuo = dantuo + "蓝球:" + items[1] + "\n";
			}
			ret += "胆拖:\n" + dantuo;
		}
		else if (ticket.multiple == 3)
		{
			// Multiple 3 expects two zones split by "+", joined on one line after the section
			// heading.
			final String[] items = ticket.numbers.split("\\+");
			final String chongma = "重码:" + items[0];
			final String danma = "　单码:" + items[1];
			ret += "组三:\n" + chongma + danma;
		}
		return ret;
	}
	
	public String buildSelectedText()
	{
		String ret = this.trendInfo.name + "选号:\n";
		for (Object o : datas)
		{
			if (o instanceof BetTicket)
			{
				BetTicket item = (BetTicket)o;
				// Only checked tickets that are not draw results are collected, and only multiples
				// 0, 1 and 2 add text; checked tickets with multiple 3 or 4 add nothing.
				if (item.bonus != 1 && item.selected)
				{
					String fs = "";
					if (item.multiple == 0 || item.multiple == 1)
					{
						if (item.multiple == 0)
						{
							fs = "单选:\n";
						}
						else if (item.multiple == 1)
						{
							fs = "复式:\n";
						}
						ret += fs + item.numbers.replace(" ", "") + "\n";
					}
					else if (item.multiple == 2)
					{
						// Builds the same split-zone lines as the matching branch of
						// buildTicketText.
						String dantuo = "";
						final String[] items = item.numbers.split("\\+");
						if (items.length > 0)
						{
							final String[] parts = items[0].split("&");
							if (parts.length > 0)
							{
								dantuo = dantuo + "红球胆码:" + parts[0] + "\n";
							}
							if (parts.length > 1)
							{
								dantuo = dantuo + "红球拖码:" + parts[1] + "\n";
							}
						}
						if (items.length > 1)
						{
							dantuo = dantuo + "蓝球:" + items[1] + "\n";
						}
						ret += "胆拖:\n" + dantuo;
					}
				}
			}
		}
		// With nothing checked the result is just the header line.
		return ret;
	}
}

/*
 * Reads and writes saved bet tickets in the mynums table through one writable connection opened in
 * the constructor. Rows map onto BetTicket fields: lotterykey to name, date to note, numstype to
 * multiple, nums to numbers, times to quantity, islong to status and isopen to bonus. The read
 * methods rebuild tickets with the same column-to-field copy, and the write methods catch and
 * print exceptions instead of throwing. The two static methods open their own manager from a
 * Context: one rewrites the numbers type of stored tickets, the other copies draw results from a
 * content provider.
 */
package com.pelmebex.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.common.util.NumberUtils;
import com.pelmebex.core.domain.BetTicket;
import com.pelmebex.lottery.Lottery.LotteryType;

import java.util.ArrayList;
import java.util.HashMap;

public class MyNumsDbManager {
	
	private SQLiteDatabase db;
	private MyNumsDbHelper helper;
	
	public MyNumsDbManager(Context context) {
		helper = new MyNumsDbHelper(context);
		db = helper.getWritableDatabase();
	}
	
	public static String tableName() {
		return "mynums";
	}

	/**
	 * Lists each lottery key once, since group by merges duplicates; returns null only if the
	 * cursor is null, otherwise a list that may be empty.
	 */
	public ArrayList<String> getLotteryKeys() {
        ArrayList<String> keys = null;
        String sql = "select lotterykey" +
                " from " + tableName() + " group by lotterykey";
        Cursor cursor = db.rawQuery(sql, null);        
        if(cursor != null) {
        	keys = new ArrayList<String>();
        	while (cursor.moveToNext()) {
        		keys.add(cursor.getString(cursor.getColumnIndex("lotterykey")));
        	}
        	cursor.close();
        }        
        return keys;
	}
	
    /**
     * Tells whether the given table already holds a row with the ticket's numbers and the same
     * isopen and islong values. For a ticket with status 1 the issue is ignored; for any other
     * status the issue must match too, with a null or empty issue compared as an empty string. Any
     * exception yields false.
     */
    public boolean containsRecord(String name, BetTicket ticket) {
    	boolean exist = false;
    	try {
			if(name != null && ticket != null) {
				StringBuilder sb = new StringBuilder();
				sb.append("select * from ");
				sb.append(name);
				sb.append(" where ");
				sb.append("nums");
				sb.append(" = ");
				sb.append("?");
				sb.append(" and ");						
				sb.append("isopen");
				sb.append(" = ");
				// bonus and status are appended straight into the SQL text, while numbers and
				// issue are bound as arguments.
				sb.append(ticket.bonus);
				sb.append(" and ");
				sb.append("islong");
				sb.append(" = ");
				sb.append(ticket.status);
							
				String[] args;
				if(ticket.status==1) {
					args = new String[] {String.valueOf(ticket.numbers)};
				} else {
					sb.append(" and issue = ?");
					args = new String[] {String.valueOf(ticket.numbers), TextUtils.isEmpty(ticket.issue)?"":ticket.issue};
				}
							
				String sql = sb.toString();
	        	Cursor cursor = db.rawQuery(sql, args);
	        	if(cursor!=null) {
	        		if(cursor.getCount()>0) {
	        			exist = true;
	        			cursor.close();
	        		} else {
	        			if(cursor != null) {
	        				cursor.close();
	        			}
	        		}
	        	}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return exist;
    }
    
	// 插入数据
    public void insertRecord(String name, BetTicket ticket) {
    	// Skips null arguments and tickets that already have a matching record, so calling it
    	// twice with one ticket stores one row.
    	if(name==null||ticket==null||containsRecord(name, ticket)) {
    		return;
    	}
    	db.beginTransaction();
    	try {
            // Values fill columns by position in table order, with null letting SQLite assign _id;
            // ALTER TABLE appends islong and isopen last, so upgraded tables keep the same order
            // and status lands in islong, bonus in isopen.
            String sql = "INSERT INTO " + name + " VALUES" + 
            		"(null, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
            db.execSQL(sql, new Object[] {
            		ticket.name, ticket.issue, ticket.note, ticket.multiple,
            		ticket.numbers, ticket.createTime, ticket.quantity, ticket.extra, 
            		ticket.result, ticket.remark, ticket.status, ticket.bonus});
            // Marking success before endTransaction commits the insert; if execSQL throws, the
            // transaction ends without it and nothing is stored.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }
	
    /*                      
	* Description: 按条件删除行
	*/ 
    public void deleteRows(String tableName, String whereClause, String[] whereArg) {
    	// Does nothing unless a table name, a non-empty where clause and an argument array are all
    	// given, so an absent clause deletes nothing.
    	if(!TextUtils.isEmpty(tableName) && !TextUtils.isEmpty(whereClause) && whereArg != null) {
			try {
				db.delete(tableName, whereClause, whereArg);
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
	}
	
    public void deleteNum(BetTicket ticket) {
    	if(ticket != null) {
	    	try {
				// Removes the rows matching the ticket's issue, numbers, creation time, islong
				// value and lottery key.
				db.delete(tableName(), "issue=? and " + 
	        			"nums=? and " +
	        			"createtime=? and " +
	        			"islong=? and " +
	        			"lotterykey=?",
	        			new String[] {ticket.issue, ticket.numbers,ticket.createTime,String.valueOf(ticket.status),ticket.name});
							
				    // Then, if exactly one non-long row is left for that lottery and issue and its
				    // isopen value is 1, that row is removed as well; with zero or two or more
				    // left, nothing more is deleted.
				    ArrayList<BetTicket> nums = queryNums(ticket.name, ticket.issue);
				    if(nums!=null && nums.size()==1){
				    	BetTicket _ticket = nums.get(0);
				    	if(_ticket.bonus==1) {
							db.delete(tableName(), "issue=? and " + 
				        			"nums=? and " +
				        			"createtime=? and " +
				        			"islong=? and " +
				        			"lotterykey=?",
				        			new String[] {_ticket.issue, _ticket.numbers,_ticket.createTime,String.valueOf(_ticket.status),_ticket.name});
						}
					}	
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
    }
    
    /*                      
	* Description: 按条件更新行
	*/ 
    public void updateRows(String tableName, ContentValues values, String whereClause, String[] whereArg) {
    	// Updates only when the table, a non-empty where clause and an argument array are given;
    	// otherwise it returns without touching the table.
    	if(!TextUtils.isEmpty(tableName) && !TextUtils.isEmpty(whereClause) && whereArg != null) {
			try {
	            db.update(tableName, values, whereClause, whereArg);
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
    }
    
    /*
     * 获取指定期号下的所有注数（不含长期注数）。
     */
    public ArrayList<BetTicket> queryNums(String name, String lottery_issue) {
    	// Returns rows for one lottery and issue, leaving out those with islong 1, newest insert
    	// first; null only when the cursor is null. A row that fails to convert is logged and left
    	// out.
    	ArrayList<BetTicket> betTickets = null;
    	ArrayList<BetTicket> orders = new ArrayList<BetTicket>();
        
        String sql = "SELECT * FROM " + tableName() + 
        		" WHERE lotterykey= ?" +
                " and issue = ?" +
                " and islong != 1" +
        		" ORDER BY _id DESC";
        
        Cursor cursor = db.rawQuery(sql, new String[] {String.valueOf(name), String.valueOf(lottery_issue)});
        if(cursor != null) {
    		while (cursor.moveToNext()) {
    			try {
					BetTicket order = new BetTicket();
					
					order.id = cursor.getInt(cursor.getColumnIndex("_id"));
					order.name = cursor.getString(cursor.getColumnIndex("lotterykey"));
					order.issue = cursor.getString(cursor.getColumnIndex("issue"));
					order.note = cursor.getString(cursor.getColumnIndex("date"));
					order.multiple = cursor.getInt(cursor.getColumnIndex("numstype"));
					order.numbers = cursor.getString(cursor.getColumnIndex("nums"));
					order.createTime = cursor.getString(cursor.getColumnIndex("createtime"));
					order.quantity = cursor.getInt(cursor.getColumnIndex("times"));
					order.extra = cursor.getString(cursor.getColumnIndex("hits"));
					order.remark = cursor.getString(cursor.getColumnIndex("filters"));
					order.result = cursor.getString(cursor.getColumnIndex("other"));
					order.status = cursor.getInt(cursor.getColumnIndex("islong"));
					order.bonus = cursor.getInt(cursor.getColumnIndex("isopen"));
				
					orders.add(order);
				}catch (Exception e) {
					e.printStackTrace();
				}
    		}
    		cursor.close();
    		betTickets = orders;
    	}
    	return betTickets;
    }
	
    /*
     * 获取最新100期之外的期号。
     */
    public ArrayList<String> queryIssues(String name) {
    	ArrayList<String> issues = null;
    	ArrayList<String> orders = new ArrayList<String>();
        
        // Issues are stored as VARCHAR, so the descending order compares them as strings.
        String sql = "select issue"
                + " from " + tableName()
                + " where lotterykey= ?"
                + " group by issue"
                + " order by issue DESC";
        
        Cursor cursor = db.rawQuery(sql, new String[] {String.valueOf(name)});
        if(cursor != null) {
        	int i = 0;
    		while (cursor.moveToNext()) {
    			i++;
    			// Skips the first 100 distinct issues and keeps the rest; with 103 issues the
    			// three lowest are returned, with 100 or fewer an empty list.
    			if(i > 100) {
         			try {
    					orders.add(cursor.getString(cursor.getColumnIndex("issue")));
    				}catch (Exception e) {
    					e.printStackTrace();
    				}
    			}
       		}
    		cursor.close();
    		issues = orders;
       	}
    	return issues;
    }
	
    public void deleteIssueNums(String lotteryKey, String issue) {
        try {
			// Keeps rows with islong 1 and removes every other row of that lottery and issue; the
			// argument array follows the placeholders, issue first.
			db.delete(tableName(), "issue=? and " + 
	        		       "lotterykey=? and " + 
	        		       "islong != 1",
	        		       new String[] {issue, lotteryKey});
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Returns the issue column of the named table, with where and limit spliced in as raw SQL text
     * when non-blank; null if the table name or the cursor is null.
     */
    public ArrayList<String> queryIssuesWhere(String tableName,String limit, String where) {
    	ArrayList<String> orders = null;
        if (tableName == null) {
    		return orders;
    	}
    	
    	orders = new ArrayList<String>();
        
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT ");
        sb.append("issue");
        sb.append(" FROM ");
        sb.append(tableName);

        // 以下非必须参数
        if (where != null && where.trim().length() > 0) {
        	sb.append(" WHERE ");
        	sb.append(where);
        }
        if (limit != null && limit.trim().length() > 0) {
        	sb.append(" limit ");
            sb.append(limit);
        }
        
        Cursor cusor = db.rawQuery(sb.toString(), null); 
    	if (cusor == null) {
    		return null;
    	}
    	
		while (cusor.moveToNext()) {
			try {
				orders.add(cusor.getString(cusor.getColumnIndex("issue")));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
        cusor.close();
        
		return orders;
    }
    
    public ArrayList<BetTicket> queryAllNums(String name) {
    	// A null or empty name lists all lotteries; rows sort by issue descending and, within one
    	// issue, by newest id. Returns null only when the cursor is null.
    	ArrayList<BetTicket> betTickets = new ArrayList<BetTicket>();
        
        String sql = "SELECT * FROM " + tableName();
        String[] args = null;
        
        if(!TextUtils.isEmpty(name)) {
        	sql += (" WHERE lotterykey = ? ");
        	args = new String[] {name};
        }
        
        sql += " ORDER BY issue DESC , _id DESC ";
        
        Cursor cusor = db.rawQuery(sql, args);
        
        if(cusor == null) {
        	return null;
        }
        
    	while (cusor.moveToNext()) {
    		try {
				BetTicket order = new BetTicket();
				
				order.id = cusor.getInt(cusor.getColumnIndex("_id"));
				order.name = cusor.getString(cusor.getColumnIndex("lotterykey"));
				order.issue = cusor.getString(cusor.getColumnIndex("issue"));
				order.note = cusor.getString(cusor.getColumnIndex("date"));
				order.multiple = cusor.getInt(cusor.getColumnIndex("numstype"));
				order.numbers = cusor.getString(cusor.getColumnIndex("nums"));
				order.createTime = cusor.getString(cusor.getColumnIndex("createtime"));
				order.quantity = cusor.getInt(cusor.getColumnIndex("times"));
				order.extra = cusor.getString(cusor.getColumnIndex("hits"));
				order.remark = cusor.getString(cusor.getColumnIndex("filters"));
				order.result = cusor.getString(cusor.getColumnIndex("other"));
				order.status = cusor.getInt(cusor.getColumnIndex("islong"));
				order.bonus = cusor.getInt(cusor.getColumnIndex("isopen"));
				
    			betTickets.add(order);
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
        cusor.close();
        
    	return betTickets;
    }

/*                      
	* Description: 查询数据库表，查询条件为whereClause，
			   字段列表排序orderBy，ASC or DESC: order(1 or -1),  LIMIT: limit(format "20,10")、limit("20")
	*/
	public ArrayList<BetTicket> queryNumsWhere(String tableName, final String orderBy, int order, final String limit, String whereClause) {    	
		ArrayList<BetTicket> orders = null;
        if (tableName == null) {
    		return orders;
    	}
    	
    	orders = new ArrayList<BetTicket>();
        
        // Assembles the query from the optional parts in this order: where, order by, direction,
        // limit. A negative order adds DESC, a positive one ASC and zero nothing; with orderBy
        // "_id", order -1 and limit "20,10" the tail reads ORDER BY _id DESC limit 20,10, which
        // SQLite takes as skip 20, return 10.
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT * FROM ");
        sb.append(tableName);

        // 以下非必须参数
        if (whereClause != null && whereClause.trim().length() > 0) {
        	sb.append(" WHERE ");
        	sb.append(whereClause);
        }
        if (orderBy != null && orderBy.trim().length() > 0) {
        	sb.append(" ORDER BY ");
            sb.append(orderBy);
        }
        if (order != 0) {
            sb.append(" ");
            sb.append((order < 0) ? " DESC " : " ASC ");
        }
        if (limit != null && limit.trim().length() > 0) {
        	sb.append(" limit ");
            sb.append(limit);
        }
        
        Cursor cursor = db.rawQuery(sb.toString(), null);        
    	if(cursor == null) {
    		return null;
    	}
    	
		while (cursor.moveToNext()) {
			try {
				BetTicket _order = new BetTicket();
						
				_order.id = cursor.getInt(cursor.getColumnIndex("_id"));
				_order.name = cursor.getString(cursor.getColumnIndex("lotterykey"));
				_order.issue = cursor.getString(cursor.getColumnIndex("issue"));
				_order.note = cursor.getString(cursor.getColumnIndex("date"));
				_order.multiple = cursor.getInt(cursor.getColumnIndex("numstype"));
				_order.numbers = cursor.getString(cursor.getColumnIndex("nums"));
				_order.createTime = cursor.getString(cursor.getColumnIndex("createtime"));
				_order.quantity = cursor.getInt(cursor.getColumnIndex("times"));
				_order.extra = cursor.getString(cursor.getColumnIndex("hits"));
				_order.remark = cursor.getString(cursor.getColumnIndex("filters"));
				_order.result = cursor.getString(cursor.getColumnIndex("other"));
				_order.status = cursor.getInt(cursor.getColumnIndex("islong"));
				_order.bonus = cursor.getInt(cursor.getColumnIndex("isopen"));
				
				orders.add(_order);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		cursor.close();
		
		return orders;
    }
    
	/**
	 * 将含"&"且类型为1的注数的类型修正为2
	 */
	static public void fixNumsType(Context context) {
		
		// Opens its own manager, and with it its own connection, from the given Context.
		MyNumsDbManager myNumsDbManager = new MyNumsDbManager(context);
		ArrayList<BetTicket> betTickets = myNumsDbManager.queryAllNums(null);
		if(betTickets != null && betTickets.size()>0) {
			for(BetTicket betTicket : betTickets) {
				// Rows whose numbers contain "&" but carry numbers type 1 are set to type 2,
				// matched by lottery key, issue, creation time and numbers; rows without both
				// conditions stay as they are.
				if(betTicket.numbers.contains("&") && betTicket.multiple == 1) {
					ContentValues cv = new ContentValues();
					cv.put("numstype", 2);
					try {
						myNumsDbManager.updateRows(tableName(), cv, " lotterykey=? and issue=? and createtime=? and nums=? ", 
                				                   new String[] {betTicket.name, betTicket.issue, betTicket.createTime, betTicket.numbers});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}			
			}
		}
	}
	
	static public void importLotteryFromProvider(Context context) {
		// Builds a map from date strings to issue numbers before reading the provider, so each
		// draw row can look up its issue by its time value.
		HashMap<String, String> issues = new HashMap<String, String>();
		
		// Month lengths for a non-leap year; the loop starts at the second entry, so the first
		// month is never visited.
		int[] days = {31, 28, 31, 30,  31,  30,  31,  31,  30,  31,  30,  31};
		int index = 1;
		int week = 0;
		for(int i=2; i<=days.length; i++) {
			for(int j=1; j<=days[i-1]; j++) {
				// week counts days from the start of the loop, and the first eight are skipped.
				// From then on weekDay cycles 2 to 7 then 1, and the issue number advances after
				// days with weekDay 2, 4 or 7: week 8 gets 2014013, weeks 9 and 10 get 2014014,
				// weeks 11 to 13 get 2014015.
				if(week >= 8) {
					int weekDay = (week%7) + 1;
					String date = "2014-" + NumberUtils.twoDigitString(i) + "-" + NumberUtils.twoDigitString(j);
					String lottery_issue = String.valueOf(2014000+12 + index);
					issues.put(date, lottery_issue);
					if(weekDay == 2 || weekDay == 4 || weekDay == 7) {
						index++;
					}
				}
				week++;
			}
		}

		MyNumsDbManager myNumsDbManager = new MyNumsDbManager(context);
		// Reads _id, time, red and blue from the content provider at
		// DoubleBallContract.SsqesContract.CONTENT_URI, with no filter or sort.
		Uri uri = DoubleBallContract.SsqesContract.CONTENT_URI;
		String[] projection = new String[] {
				"_id",
				"time",
				"red",
				"blue" };
		String selection = null;
		String[] selectionArgs = null;
		String sortOrder = null;
		Cursor cursor = context.getContentResolver().query(uri, projection, 
				selection, selectionArgs, sortOrder);
		if(cursor != null) {
			try {
				if(cursor.moveToFirst()) {
					do{
						try {			        
							String time = cursor.getString(cursor.getColumnIndex("time"));
					        String red = cursor.getString(cursor.getColumnIndex("red"));
					        String blue = cursor.getString(cursor.getColumnIndex("blue"));
					        
					        String lottery_issue = "";
					        // Only rows with non-blank red and blue whose time is a key of the map
					        // are imported; the others are passed over.
					        if(red != null && blue != null && red.trim().length()>0 && blue.trim().length()>0) {
					        	lottery_issue = issues.get(time);
					        	if(!TextUtils.isEmpty(lottery_issue)) {
					        		red = red.trim();
					        		
					        		// Runs of spaces are shrunk from the longest pattern down,
					        		// then spaces become commas and the blue part follows a plus:
					        		// "01  05 12" with blue "07" becomes "01,05,12+07".
					        		red=red.replaceAll("          "," ");
					        		red=red.replaceAll("       "," ");		        		
					        		red=red.replaceAll("      "," ");	        		
					        		red=red.replaceAll("     "," ");	        		
					        		red=red.replaceAll("    "," ");		        	
					        		red=red.replaceAll("   "," ");	        	
					        		red=red.replaceAll("  "," ");
					        		
					        		red = red.trim().replaceAll(" ", ",");
					        		StringBuilder sb = new StringBuilder();
					        		sb.append(red);
					        		sb.append("+");
					        		sb.append(blue.trim());
					        		
					        		BetTicket betTicket = new BetTicket(TrendUtil.getCode(LotteryType.SHUANGSEQIU), 
					        				lottery_issue, 0, sb.toString());
					        		
					        		// insertRecord skips tickets that already have a matching
					        		// record, so running the import again adds no second copy of
					        		// them.
					        		myNumsDbManager.insertRecord(tableName(), betTicket);
					        	}
					        }
						} catch (Exception e) {
							e.printStackTrace();
						}
					}while(cursor.moveToNext());
				}
			} finally {
				// The finally block closes the cursor even if the loop throws.
				if(cursor != null) {
					cursor.close();
				}
			}
		}
	}
}

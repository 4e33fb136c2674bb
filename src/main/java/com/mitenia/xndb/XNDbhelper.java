/*
 * Stores, patches and reads chat message rows in the listChat table through DatabaseManager, which
 * the constructor initializes with the given helper, so an instance must be built before any other
 * method runs. Inserts and updates take the database from openDatabase, and queries take it from
 * readDatabase. Messages go in through addMsg. Their session, send status, media addresses or
 * agent icon are then changed in place, matched by msgid and customerid or by csid. selectMsg
 * reads them back one page at a time, and two check methods test whether a message or an icon is
 * already stored.
 */
package com.mitenia.xndb;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mitenia.bean.ChatMsgEntity;
import com.mitenia.utils.XNLog;
import com.mitenia.utils.XNUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("resource")
public class XNDbhelper {

	public XNDbhelper(ContrastedDbHelper helper) {
		DatabaseManager.initializeInstance(helper);
	}

	public void addMsg(ChatMsgEntity chatMsgEntity) {
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		// The column list puts customername before usericon, and the argument array follows that
		// same order. The 26 columns, 26 placeholders and 26 values must stay aligned position by
		// position, or values land in the wrong columns. The entity's date is written to mdate.
		database.execSQL("insert into listChat(siteid,sellerid,customerid,csid,msgtype,settingid,sessionid,url,sourceurl,format,voiceurl,length,remark,msgid,sendstatus,csname,csgroup,mdate,text,isComMeg,localfile,total,extension,customername, usericon,emotion)"
				+ "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
				new Object[] { chatMsgEntity.getSiteid(),
						chatMsgEntity.getSellerid(),
						chatMsgEntity.getCustomerid(),
						chatMsgEntity.getCsid(),
						chatMsgEntity.getMsgtype(),
						chatMsgEntity.getSettingid(),
						chatMsgEntity.getSessionid(),
						chatMsgEntity.getUrl(),
						chatMsgEntity.getSourceurl(),
						chatMsgEntity.getFormat(),
						chatMsgEntity.getVoiceurl(),
						chatMsgEntity.getLength(),
						chatMsgEntity.getRemark(),
						chatMsgEntity.getMsgid(),
						chatMsgEntity.getSendstatus(),
						chatMsgEntity.getCsname(),
						chatMsgEntity.getCsgroup(),
						chatMsgEntity.getDate(),
						chatMsgEntity.getText(),
						chatMsgEntity.getIsComMeg(),
						chatMsgEntity.getLocalfile(),
						chatMsgEntity.getTotal(),
						chatMsgEntity.getExtension(),
						chatMsgEntity.getCustomername(),
						chatMsgEntity.getUsericon(),
						chatMsgEntity.getEmotion()});
	}

	/**
	 * Returns one page of a visitor's messages for a setting, oldest first. SQLite reads limit a,b
	 * as offset a and row count b, so end is a count. For example, start 20 and end 20 skip the 20
	 * newest rows and return the next 20.
	 */
	public List<ChatMsgEntity> selectMsg(String settingid, String customerid,
			int start, int end) {
		List<ChatMsgEntity> chatmsgentity = new ArrayList<ChatMsgEntity>();
		SQLiteDatabase database = DatabaseManager.getInstance().readDatabase();
		// Rows come newest first by mdate, with msgid breaking ties; both are text columns, so the
		// ordering is by string.
		Cursor cursor = database.rawQuery("select * from listChat where settingid=? and customerid=? order by mdate desc,msgid desc limit "
				+ start + "," + end, new String[] { settingid, customerid });
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String siteid = cursor.getString(cursor.getColumnIndex("siteid"));
				String sellerid = cursor.getString(cursor.getColumnIndex("sellerid"));
				String customerids = cursor.getString(cursor.getColumnIndex("customerid"));
				String csid = cursor.getString(cursor.getColumnIndex("csid"));
				String msgtype = cursor.getString(cursor.getColumnIndex("msgtype"));
				String sessionid = cursor.getString(cursor.getColumnIndex("sessionid"));
				String settingids = cursor.getString(cursor.getColumnIndex("settingid"));
				String url = cursor.getString(cursor.getColumnIndex("url"));
				String sourceurl =cursor.getString(cursor.getColumnIndex("sourceurl"));
				String format = cursor.getString(cursor.getColumnIndex("format"));
				String voiceurl = cursor.getString(cursor.getColumnIndex("voiceurl"));	
				String length = cursor.getString(cursor.getColumnIndex("length"));
				String remark = cursor.getString(cursor.getColumnIndex("remark"));
				String msgid = cursor.getString(cursor.getColumnIndex("msgid"));
				String sendstatus = cursor.getString(cursor.getColumnIndex("sendstatus"));
				String csname = cursor.getString(cursor.getColumnIndex("csname"));
				String csgroup = cursor.getString(cursor.getColumnIndex("csgroup"));
				String date = cursor.getString(cursor.getColumnIndex("mdate"));
				String text = cursor.getString(cursor.getColumnIndex("text"));
				String isComMeg = cursor.getString(cursor.getColumnIndex("isComMeg"));
				String localfile = cursor.getString(cursor.getColumnIndex("localfile"));	
				String total = cursor.getString(cursor.getColumnIndex("total"));
				String extension = cursor.getString(cursor.getColumnIndex("extension"));		
				String usericon = cursor.getString(cursor.getColumnIndex("usericon"));										
				String customername = cursor.getString(cursor.getColumnIndex("customername"));
				String emotion = cursor.getString(cursor.getColumnIndex("emotion"));
				// mdate must hold a decimal number, because Long.parseLong throws
				// NumberFormatException on null or other text, which aborts the whole page. The
				// constructor takes only some of the fields, so the remaining four are set right
				// after it.
				ChatMsgEntity entity = new ChatMsgEntity(Long.parseLong(date),text, isComMeg, 
																			siteid, sellerid, customerids, csid, msgtype,
																			sessionid, settingids, url, sourceurl, format, voiceurl, length,
																			remark, msgid, sendstatus, csname, csgroup, total,extension);
				entity.setLocalfile(localfile);
				entity.setUsericon(usericon);
				entity.setCustomername(customername);
				entity.setEmotion(emotion);
				chatmsgentity.add(entity);
				XNLog.i("mdate", "消息时间:"+ XNUtils.getTimeFromStr(date)+"=="+date);
			}
			cursor.close();
		}
		// The query returned the newest rows first, and reversing puts the page in
		// oldest-to-newest order for display.
		Collections.reverse(chatmsgentity);
		return chatmsgentity;
	}
	
	/**
	 * Copies only the identifying fields of the most recently inserted row, chosen by id rather
	 * than mdate. On an empty table the loop never runs, and a ChatMsgEntity with nothing set is
	 * returned.
	 */
	public ChatMsgEntity getNtData() {
		SQLiteDatabase database = DatabaseManager.getInstance().readDatabase();
		Cursor cursor = database.rawQuery("select * from listChat order by id desc limit 0, 1", null);
		ChatMsgEntity entity=new ChatMsgEntity();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String siteid = cursor.getString(cursor.getColumnIndex("siteid"));
				String sellerid = cursor.getString(cursor.getColumnIndex("sellerid"));
				String customerids = cursor.getString(cursor.getColumnIndex("customerid"));
				String settingids = cursor.getString(cursor.getColumnIndex("settingid"));
				String csgroup = cursor.getString(cursor.getColumnIndex("csgroup"));
				String customername = cursor.getString(cursor.getColumnIndex("customername"));
				String remark = cursor.getString(cursor.getColumnIndex("remark"));
				String csid = cursor.getString(cursor.getColumnIndex("csid"));
				entity.setSiteid(siteid);
				entity.setSellerid(sellerid);
				entity.setCustomerid(customerids);
				entity.setCsid(csid);
				entity.setSettingid(settingids);
				entity.setCsgroup(csgroup);
				entity.setCustomername(customername);
				entity.setRemark(remark);
			}
			cursor.close();
		}
		return entity;
	}
			
	/**
	 * 更新客服的头像
	 * @param csid
	 * @param isComMsg
	 * @param usericon
	 */
	public void updateCS(String csid, String isComMsg,String usericon) {
		// Sets the icon on every row for that agent with the given isComMeg value, so all of the
		// agent's stored messages carry the new icon.
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		ContentValues values = new ContentValues();
		values.put("usericon", usericon);
		database.update("listChat", values, "csid=? and isComMeg=?",
				new String[] { csid,isComMsg});
	}
	
	/**
	 * 更新消息会话id和发送状态
	 */
	public void updateS(String msgid, String sessionid,String sendstatus,String customerid) {
		// Matches on msgid and customerid together, so rows of other visitors with the same msgid
		// are left unchanged; if nothing matches, nothing is written.
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		ContentValues values = new ContentValues();
		values.put("sessionid", sessionid);
		values.put("sendstatus", sendstatus);
		database.update("listChat", values, "msgid=? and customerid=?",
				new String[] { msgid, customerid });
	}

	/**
	 * 更新消息状态
	 * @param msgid
	 * @param sendstatus
	 * @param customerid
	 */
	public void updateC(String msgid, String sendstatus,String customerid) {
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		ContentValues values = new ContentValues();
		values.put("sendstatus", sendstatus);
		database.update("listChat", values, "msgid=? and customerid=?",
				new String[] { msgid, customerid });
	}
	
	/**
	 * 将该访客所有sendstatus为0的消息更新为指定状态
	 * @param customerid
	 * @param sendstatus
	 */
	public void updateCT(String customerid, String sendstatus) {
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		ContentValues values = new ContentValues();
		values.put("sendstatus", sendstatus);
		// The '0' literal is compared as text, which matches how sendstatus is stored; rows with
		// any other status keep it.
		database.update("listChat", values, "customerid=? and sendstatus='0'",
				new String[] { customerid});
	}

	/**
	 * 更新消息的地址和长度
	 */
	public void updateV(String msgid, String url, String sourceurl,
			 String length,String customerid) {
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		ContentValues values = new ContentValues();
		values.put("url", url);
		values.put("sourceurl", sourceurl);
		values.put("length", length);
		// Only url, sourceurl and length change, and the other columns of the matched rows keep
		// their values.
		database.update("listChat", values, "msgid=? and customerid=?",
				new String[] { msgid, customerid});
	}
	
	/**
	 * 检查客服头像是否变化
	 * @param iscomeg
	 * @param csid
	 * @param usericon
	 * @return
	 */
	public boolean checkNewIcon(String iscomeg, String csid,String usericon) {
		// Starts true and turns false only when a stored row already has this exact non-empty icon
		// for the agent. For example, if rows for csid c1 hold a.png, a call with a.png gives
		// false and a call with b.png gives true.
		boolean flag = true;
		SQLiteDatabase db_Read = DatabaseManager.getInstance().readDatabase();
		Cursor cursor = db_Read.rawQuery("select * from listChat where isComMeg=? and csid=? and usericon=?",
				new String[] { iscomeg ,csid, usericon});
		while (cursor.moveToNext()) {
			String _usericon = cursor.getString(cursor.getColumnIndex("usericon"));			
			if (_usericon != null && _usericon.length() != 0) {
				flag = false;
				break;
			}
		}
		cursor.close();
		return flag;
	}
	/**
	 * 检查消息是否存在
	 * @param msgid
	 * @return
	 */
	public boolean checkNewMsg(String msgid) {
		// True means no stored row carries this msgid yet.
		boolean flag = true;
		SQLiteDatabase db_Read = DatabaseManager.getInstance().readDatabase();
		Cursor cursor = db_Read.rawQuery("select * from listChat where msgid=?",
				new String[] { msgid });
		// moveToLast returns false on an empty result, so the body runs at most once. Any row
		// found has msgid equal to the argument, so it is non-null, which sets false and breaks
		// out.
		while (cursor.moveToLast()) {
			String _msgid = cursor.getString(cursor.getColumnIndex("msgid"));
			if (_msgid != null) {
				flag = false;
				break;
			}
		}
		cursor.close();
		return flag;
	}

}

/*
 * Notice push message that packs its own fields and the inherited ones, except id, into
 * ContentValues for an SQLite row.
 */
package com.torriza.nurse.entity.push;

import android.content.ContentValues;

/**
 * 通知消息实体
 */
public class ENoticeEntity extends BasePushEntity {

	/** 通知消息的简要 */
	public String 		message 	= "";
	/** 消息状态，默认为0 */
	public int 			status 		= 0;

	/**
	 * 构造ENotice里的值供插入SQLITE表里
	 * @return 返回所组建的ENotice的ContentValues对象
	 */
	public ContentValues buildContentValues() {
		ContentValues notice = new ContentValues();
		// The msgtype field goes under the column key "type", not "msgtype".
		notice.put("type", msgtype);
		notice.put("date", date);
		notice.put("level", level);
		notice.put("message", message);
		notice.put("status", status);
		return notice;
	}
}

package com.torriza.nurse.entity.push;

/**
 * 推送消息的基础消息类
 */
public class BasePushEntity {

	/** 消息ID	 */
	public int  		id;
	/** 消息类型 */
	public int 			msgtype;
	/** 消息等级，如果不输入，默认为1级 */
	public int 			level 		= 1;
	/** 消息发出的时间 */
	public long 		date 		= 0;

}

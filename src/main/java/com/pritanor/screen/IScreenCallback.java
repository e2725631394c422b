package com.pritanor.screen;

public interface IScreenCallback {
	public void onConnect();// 链接就绪 用户做查询

	public void onShopInfoChange();// 门店信息发生变化

	public void onPincardInfoChange(); // pin 卡信息发生变化

	public void onDisplayInfoChange();// 显示设备信息发生变化

	public void onScreenInfoStrChange();// 立牌信息发生变化

	public void onScreenKeyChange();// 立牌apikey发生变化
	
	/**
	 * The only callback that carries data; the others signal a change without passing the new
	 * value.
	 */
	public void onScreenVerifyCodeChange(String newVerifyCode);//立牌重启验证码发生变化,并返回新的验证码

	public void onBaseScreenInfoChange();	//系统信息信息发生变化

	public void onConfigInfoChange(); // 系统配置信息发生变化

	public void onStatusInfoChange(); // 状态信息

}

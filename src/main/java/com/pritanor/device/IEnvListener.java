package com.pritanor.device;

/**
 * 底层属性变更监听器
 */
public interface IEnvListener {
	/**
	 * 底层属性变更回调
	 * 
	 * @param key
	 *            属性键
	 * @param value
	 *            属性值
	 */
	public void onEnvChange(String key, String value);
}

/*
 * Holder for one game role: the constructor sets all five fields and they have no setters, so a
 * caller such as ExampleGame.pay builds a new instance for each order.
 */
package com.xm.bean;

/**
 * 游戏角色信息，充值时随订单上报
 */
public class XMRoleInfo {
	private String roleId;
	private String roleName;
	private int roleLevel;
	private String serverId;
	private String serverName;

	/**
	 * Values are stored as given with no checks, so null names or any int level pass through
	 * unchanged.
	 */
	public XMRoleInfo(String roleId, String roleName, int roleLevel, String serverId, String serverName) {
		this.roleId = roleId;
		this.roleName = roleName;
		this.roleLevel = roleLevel;
		this.serverId = serverId;
		this.serverName = serverName;
	}

	public String getRoleId() {
		return roleId;
	}

	public String getRoleName() {
		return roleName;
	}

	public int getRoleLevel() {
		return roleLevel;
	}

	public String getServerId() {
		return serverId;
	}

	public String getServerName() {
		return serverName;
	}
}

package com.bf.ui;

import com.jalnotia.bftool.plugin.TouchTracker;

/**
 * 插件实例集合
 */
public final class PluginRegistry {
	public static PluginRegistry instance = new PluginRegistry();
	
	/**
	 * Field initializers run before this body, so each registry gets its own fourteen TouchTracker
	 * objects, and the newest one becomes instance.
	 */
	public PluginRegistry(){
		instance = this;
	}
	
	public TouchTracker pluginA = new TouchTracker();
	public TouchTracker pluginB = new TouchTracker();
	private TouchTracker pluginM = new TouchTracker();
	public TouchTracker pluginC = new TouchTracker();
	private TouchTracker pluginN = new TouchTracker();
	public TouchTracker pluginD = new TouchTracker();
	private TouchTracker pluginO = new TouchTracker();
	public TouchTracker pluginE = new TouchTracker();
	public TouchTracker pluginF = new TouchTracker();
	public TouchTracker pluginG = new TouchTracker();
	public TouchTracker pluginH = new TouchTracker();
	public TouchTracker pluginI = new TouchTracker();
	public TouchTracker pluginJ = new TouchTracker();
	public TouchTracker pluginK = new TouchTracker();
}

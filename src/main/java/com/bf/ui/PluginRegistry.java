package com.bf.ui;

import com.jalnotia.bftool.plugin.Plugin;

/**
 * 插件实例集合
 */
public final class PluginRegistry {
	public static PluginRegistry instance = new PluginRegistry();
	
	/**
	 * Field initializers run before this body, so each registry gets its own fourteen Plugin
	 * objects, and the newest one becomes instance.
	 */
	public PluginRegistry(){
		instance = this;
	}
	
	public Plugin pluginA = new Plugin();
	public Plugin pluginB = new Plugin();
	private Plugin pluginM = new Plugin();
	public Plugin pluginC = new Plugin();
	private Plugin pluginN = new Plugin();
	public Plugin pluginD = new Plugin();
	private Plugin pluginO = new Plugin();
	public Plugin pluginE = new Plugin();
	public Plugin pluginF = new Plugin();
	public Plugin pluginG = new Plugin();
	public Plugin pluginH = new Plugin();
	public Plugin pluginI = new Plugin();
	public Plugin pluginJ = new Plugin();
	public Plugin pluginK = new Plugin();
}

/*
 * Immutable holder for one release entry: the version name, the fixes text and whether
 * ReleaseLogAdapter highlights it as the installed version.
 */
package net.quasavio.releaselog;

public class ReleaseLogItem {
	private String versionName;
	private String fixes;
	private Boolean highlighted;
	
	public String getVersionName() {
		return versionName;
	}

	public String getFixes() {
		return fixes;
	}
	
	public Boolean getHighlighted() {
		return highlighted;
	}

	public ReleaseLogItem(String _versionName, String _fixes, Boolean _highlighted) {
		this.versionName = _versionName;
		this.fixes = _fixes;
		this.highlighted = _highlighted;
	}
}

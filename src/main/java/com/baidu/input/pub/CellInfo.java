/*
 * Holds one cell entry's numeric and text fields, filled by set_int and set_str, with helpers that
 * derive an enabled flag and an ID from client_guid. updateInfo pushes a location type and an
 * install time for this ID to the shared Global.imeCore while holding its lock.
 */
package com.baidu.input.pub;

public class CellInfo {
	public int server_guid;
	public int client_guid;
	public int ver1;
	public int ver2;
	public int ver3;

	public static final int CELL_INVISIBAL = 1;
	public static final int CELL_VISIBAL = 0;
	public String name;
	public String author;
	public String info;

	public int data_type;
	public int ci_count;
	public int inner_ver_from;
	public int inner_ver;
	public int type1;
	public int type2;
	public int type3;
	public int isHide = CELL_VISIBAL;

	public String keywords;

	public int serverType;
	public int serverTime;
	public static final int CELL_TYPE_HISTORY_LOC = 1;
	public static final int CELL_TYPE_RESIDENCE = 2;

	/**
	 * Parameter names differ from the fields they fill: uipos goes to inner_ver_from, uif to
	 * inner_ver, and op, push and other to type1, type2 and type3.
	 */
	public final void set_int(int sid, int cid, int major, int minor, int build,
			int type, int uipos, int uif, int op, int push, int other, int count, 
			int serverType
	, int serverTime
	, int isHide
			) {
		this.server_guid = sid;
		this.client_guid = cid;
		this.ver1 = major;
		this.ver2 = minor;
		this.ver3 = build;
		this.data_type = type;
		this.inner_ver_from = uipos;
		this.inner_ver = uif;
		this.type1 = op;
		this.type2 = push;
		this.type3 = other;
		this.ci_count = count;
		this.serverType = serverType;
		this.serverTime = serverTime;
		this.isHide = isHide;
	}

	public final void set_str(String name, String author, String keyword,
			String info) {
		this.name = name;
		this.author = author;
		this.keywords = keyword;
		this.info = info;
	}

	public boolean getEnabled() {
		// A cell counts as enabled when the top bit of client_guid is set, except for -1, which
		// has every bit set.
		return (client_guid & 0x80000000) != 0 && client_guid != -1;
	}

	/**
	 * The ID is the low 8 bits of client_guid, so it ranges from 0 to 255.
	 */
	public final int getID() {
		return (client_guid & 0xFF);
	}

	/**
	 * Copies the guids, versions, name, author, count, keywords, server type, server time and hide
	 * flag. The fields info, data_type, inner_ver_from, inner_ver and type1–type3 keep their
	 * defaults in the copy.
	 */
	public CellInfo copy() {
		CellInfo newCell = new CellInfo();
		newCell.client_guid = client_guid;
		newCell.server_guid = server_guid;
		newCell.ver1 = ver1;
		newCell.ver2 = ver2;
		newCell.ver3 = ver3;
		newCell.name = name;
		newCell.author = author;
		newCell.ci_count = ci_count;
		newCell.keywords = keywords;
		newCell.serverType = serverType;
		newCell.serverTime = serverTime;
		newCell.isHide = isHide;
		return newCell;
	}
	
	@Override
	public String toString() {
		return "{" + name + "" + server_guid 
				+ ",type=" + serverType + ",time=" + serverTime + ")}";
	}
	public boolean isAutoDownloadGeo() {
		return ( serverType == CELL_TYPE_HISTORY_LOC
				|| serverType == CELL_TYPE_RESIDENCE);
	}
	/**
	 * Both calls run under one lock on Global.imeCore, so other code synchronizing on it sees the
	 * type and time set together.
	 */
	public void updateInfo(int type_, int index_) {
		synchronized (Global.imeCore) {
			Global.imeCore.PlCellSetLocType(getID(), type_);
			Global.imeCore.PlCellSetInstallTime(getID(), index_);
		}
	}
}

package com.talririo.yujugame.model;

/**
 * Cell of the grid touched during a drag: posx is the row and posy the column.
 */
public class MapWords {
	private int posx;
	private int posy;

	public int getPosx() {
		return posx;
	}

	public void setPosx(int posx) {
		this.posx = posx;
	}

	public int getPosy() {
		return posy;
	}

	public void setPosy(int posy) {
		this.posy = posy;
	}
}

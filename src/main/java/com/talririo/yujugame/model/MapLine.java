/*
 * Holds a straight segment between two points in view pixels, as GameView draws for a found word;
 * -1 marks a coordinate not yet set.
 */
package com.talririo.yujugame.model;

public class MapLine {
	public int x1=-1;
	public int x2=-1;
	public int y1=-1;
	public int y2=-1;
	
	public MapLine(){
		
	}
	
	public MapLine(int x_1,int y_1,int x_2,int y_2){
		this.x1=x_1;
		this.y1=y_1;
		this.x2=x_2;
		this.y2=y_2;
	}
	public void setLine(int x_1,int y_1,int x_2,int y_2){
		this.x1=x_1;
		this.y1=y_1;
		this.x2=x_2;
		this.y2=y_2;
	}
	public void setPunt1(int x_1,int y_1){
		this.x1=x_1;
		this.y1=y_1;
	}
	public void setPunt2(int x_2,int y_2){
		this.x2=x_2;
		this.y2=y_2;
	}

}

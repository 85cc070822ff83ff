/*
 * Callback telling the screen which word index was just found.
 */
package com.talririo.yujugame.utils;

public interface IOlistener {

	void paintLetter(int posLetter);
}

/*
 * Declares the callbacks a game view uses to report its lifecycle (ready, running, end, win, over,
 * connect, load failure) to its host.
 */
package com.dorsazo.hotwindluckdraw;

public interface GameStateChangeLinstener {

	void onGameReady();
	void onGameRun();
	void onGameEnd(String gid, int freeTime);
	void onGameWin();
	void onGameOver();
	// 游戏链接
    void onGameConnect();

    // 游戏异常
    void onGameLoadFailed();

}

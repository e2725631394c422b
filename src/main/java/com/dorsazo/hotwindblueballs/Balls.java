package com.dorsazo.hotwindblueballs;

import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class Balls extends Sprite {

	/**
	 * Speed is in pixels per call, so real speed depends on how often MoveBall runs.
	 */
	private float vY = (float) 0.3, vX = (float) 0.3;
	private float X, Y;
	private int BallSize = 100;
	
	public Balls(float vX, float vY, float pX, float pY, ITextureRegion pTiledTextureRegion,
			VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pTiledTextureRegion, pVertexBufferObjectManager);
		this.vX = vX;
		this.vY = vY;
	}
	
	/**
	 * Each axis reverses once the position passes a 15-pixel margin, then moves one step. The
	 * right and bottom limits also subtract the 100-pixel ball size.
	 */
	public void MoveBall(float pScreenWidth, float pScreenHeight) {
		
		//If the ball at the bottom, bump off it
		if (this.getY() > (pScreenHeight - this.BallSize - (15))){
			this.vY = -this.vY;
		}
		
		//If the ball at the top, bump off it
		if (this.getY() < 15){
			this.vY = -this.vY;	
		}
		
			//If the ball at the right, bump off it
		if (this.getX() > (pScreenWidth - this.BallSize - (15))){
			this.vX = -this.vX;
		}
		
		//If the ball at the left, bump off it
		if (this.getX() < 15){
			this.vX = -this.vX;	
		}
		
		this.Y = this.getY() + this.vY;
		this.setY(this.Y);

		this.X = this.getX() + this.vX;
		this.setX(this.X);
	}

}

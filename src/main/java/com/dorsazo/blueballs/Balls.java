/*
 * Moves a sprite by a fixed per-call velocity and bounces it off the edges of a surface, treating
 * the ball as BallSize pixels wide and keeping a 15-pixel margin from each edge.
 */
package com.dorsazo.blueballs;

import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class Balls extends Sprite{



    private float vY = 0.3f;
    private float vX = 0.3f;
    private float Y;
    private float X;
    private int BallSize = 100 ;




    public Balls(float vX, float vY, float pX, float pY, ITextureRegion pTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager) {
        super(pX, pY, pTextureRegion, pVertexBufferObjectManager);
        this.vX = vX;
        this.vY = vY;
    }

    /**
     * Edges are tested before the step, so the ball may pass a margin by up to one step before it
     * turns; with a height of 720 the bottom bounce starts once Y exceeds 605.
     */
    public void MoveBall(float surfaceWidth,float surfaceHeight) {
        if (this.getY() > (surfaceHeight - BallSize -15)) {
            vY = -vY;
        }

        if (this.getY() < (15)) {
            vY = -vY;
        }
        if (this.getX() > (surfaceWidth - BallSize -15)) {
            vX = -vX;
        }
        if (this.getX() < (15)) {
            vX = -vX;
        }
        Y = this.getY() + vY;
        this.setY(Y);
        X = this.getX() + vX;
        this.setX(X);

    }

}

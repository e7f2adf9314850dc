/*
 * Declares the per-frame update and draw pair that Draw implements.
 */
package solralix.test;

import android.graphics.Canvas;

public interface GameObjekt {
    void update();
    void draw(Canvas c);
}

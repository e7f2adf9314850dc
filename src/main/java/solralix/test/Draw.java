/*
 * Renders every frame of the game on one full-screen view and keeps the frame loop going by
 * calling invalidate at the end of each draw. Its state lives in static fields shared with Test,
 * which sets flags such as ani and pause from its buttons, and with Time, whose x and y arrays are
 * refreshed whenever the birds are placed anew. The constructor fills five birds and five clouds
 * keyed 0 to 4. Draw then moves only the clouds and reads the bird positions as they stand. From
 * playing, crash, ani and ffix it chooses between the play scene, the crash tumble and the menu.
 */
package solralix.test;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import java.util.HashMap;

public class Draw extends View implements GameObjekt{
    /**
     * Set by Test's Start button. The menu branch of draw clears it on the next frame, so the play
     * scene takes over on the frame after.
     */
    static boolean ani;
    /**
     * While true, the sky and clouds are still drawn but the clouds stand still, and the plane
     * tumbles. Draw clears it once tumble passes 300.
     */
    static boolean crash;
    /**
     * Counts crash frames in steps of 5. Doubled, it is also the offset added to the plane's
     * position while crashing.
     */
    static int tumble;
    /**
     * Number of entries in bird and birdspeed. Loops run over keys 0 to birds minus 1, so the keys
     * must stay contiguous.
     */
    static int birds;
    /**
     * Number of entries in wolke and wolkespeed, with the same contiguous keys as birds.
     */
    static int wolken;
    /**
     * Canvas rotation in degrees used only while drawing the crashing plane. It is reset to 0 when
     * the crash ends.
     */
    static float angle;
    /**
     * ffix, when set, keeps the menu scene from being drawn on the ani frame. skipSprites hides
     * birds, plane, score and the pause overlay.
     */
    static boolean ffix,skipSprites;
    /**
     * Screen height and width copied from Test.m at the start of each draw. They stay 0 until the
     * first frame.
     */
    static int height;
    static int width;
    static int z;
    /**
     * Maps a key to {x, y} in pixels, the top-left corner where that bird's or cloud's bitmap is
     * drawn.
     */
    static HashMap<Integer,int[]> bird = new HashMap<>(),wolke = new HashMap<>();
    /**
     * Speed in pixels per step for the matching key. Draw subtracts wolkespeed from a cloud's x
     * each frame.
     */
    static  HashMap<Integer,Integer> birdspeed = new HashMap<>(),wolkespeed = new HashMap<>();
    static int tm;
    /**
     * Position of the bird drawn last, overwritten for each bird in turn.
     */
    static int birdX,birdY;
    /**
     * birdStep is set back to 0 by the Main menu button. crashY is the base y of the crashing
     * plane, drawn at crashY - 2*tumble in rotated coordinates.
     */
    static int birdStep,crashY;

    /**
     * Places five birds and five clouds just past the right edge, at widthPixels + 100, so they
     * fly in from the right. Test.m must already hold the display metrics. Bird speeds fall in 10
     * to 29, except key 2 with 10 to 19. Cloud speeds fall in 1 to 10.
     */
    public Draw(Context context) {
        super(context);
        // A new view, as after a rotation, places the shared set anew instead of adding to it.
        birds = 0;
        wolken = 0;

        // The y runs from about -100 up to below heightPixels - 100. With a height of 1920 and
        // random 0.5 it is 860.
        bird.put(birds,new int[]{Test.m.widthPixels+100, (int)(Math.random()*Test.m.heightPixels-100)});
        birdspeed.put(birds, (int)( Math.random()*20)+10);
        // birds grows after each put, so it ends at 5 and the keys run 0 to 4.
        birds++;

        bird.put(birds,new int[]{Test.m.widthPixels+100, (int)(Math.random()*Test.m.heightPixels-100)});
        birdspeed.put(birds, (int)( Math.random()*20)+10);
        birds++;

        bird.put(birds,new int[]{Test.m.widthPixels+100, (int)(Math.random()*Test.m.heightPixels-100)});
        birdspeed.put(birds, (int)( Math.random()*10)+10);
        birds++;

        bird.put(birds,new int[]{Test.m.widthPixels+100, (int)(Math.random()*Test.m.heightPixels-100)});
        birdspeed.put(birds, (int)( Math.random()*20)+10);
        birds++;

        bird.put(birds,new int[]{Test.m.widthPixels+100, (int)(Math.random()*Test.m.heightPixels-100)});
        birdspeed.put(birds, (int)( Math.random()*20)+10);
        birds++;


        // Cloud y runs from about -300 up to below heightPixels - 300. At 1920 and random 0.25 it
        // is 180.
        wolke.put(wolken,new int[]{Test.m.widthPixels+100, (int)(Math.random()*Test.m.heightPixels-300)});
        wolkespeed.put(wolken, (int)( Math.random()*10)+1);
        wolken++;

        wolke.put(wolken,new int[]{Test.m.widthPixels+100, (int)(Math.random()*Test.m.heightPixels-300)});
        wolkespeed.put(wolken, (int)( Math.random()*10)+1);
        wolken++;

        wolke.put(wolken,new int[]{Test.m.widthPixels+100, (int)(Math.random()*Test.m.heightPixels-300)});
        wolkespeed.put(wolken, (int)( Math.random()*10)+1);
        wolken++;

        wolke.put(wolken,new int[]{Test.m.widthPixels+100, (int)(Math.random()*Test.m.heightPixels-300)});
        wolkespeed.put(wolken, (int)( Math.random()*10)+1);
        wolken++;

        wolke.put(wolken,new int[]{Test.m.widthPixels+100, (int)(Math.random()*Test.m.heightPixels-300)});
        wolkespeed.put(wolken, ((int) (Math.random()*10))+1);
        wolken++;
    }

    /**
     * Left empty. All per-frame work, cloud movement included, happens in draw.
     */
    @Override
    public void update() {

    }

    /**
     * Draws the play-scene sky and clouds, then birds, plane and HUD, then the menu scene. When
     * the menu scene is chosen it paints its own sky over whatever came before.
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Paint paint = new Paint();
        // The screen size is cached in the statics each frame.
        height = Test.m.heightPixels;
        width = Test.m.widthPixels;
        // menuBack is a one-shot request. The buttons are toggled once and the flag is cleared.
        if (Test.menuBack) {
            Test.pauseb.setVisibility(View.INVISIBLE);
            Test.player.setVisibility(View.INVISIBLE);
            Test.menuBack = false;
            Test.startb.setVisibility(View.VISIBLE);
            Test.exitb.setVisibility(View.VISIBLE);
        }
        // This reads as (playing && !ani) || crash. The game sky is drawn while playing, except on
        // the frame ani is set, and always during crash.
        if (Test.playing&&!ani||crash){
            paint.setColor(Color.rgb(150,200,255));
            canvas.drawRect(0,0,width,height,paint);

            for(int i = 0; i< wolken;i++){
                // Each cloud is drawn where it stands, then moved for the next frame.
                int x = wolke.get(i)[0],y=wolke.get(i)[1];
                int speed = wolkespeed.get(i);
                canvas.drawBitmap(Bitmap.createScaledBitmap(Test.wolke1,250,150,false),x,y,paint);
                // Clouds still appear while paused or during crash, but they do not move.
                if(!Test.pause&&!crash) {
                    // A cloud past -300 returns to widthPixels + 100 at a random y from 0 to
                    // height, with a new speed. At speed 5, x -298 becomes -303 and is recycled
                    // one frame later.
                    if (x < -300) {
                        wolke.put(i, new int[]{Test.m.widthPixels + 100, (int) (Math.random() * height)});
                        wolkespeed.put(i, (int) (Math.random() * 10) + 1);
                    } else {
                        wolke.put(i, new int[]{x - speed, y});
                    }
                }
            }
        }
    // Birds and plane are skipped on the ani frame. skipSprites skips them for one frame only,
    // since draw clears it at the end.
    if(!ani&&!skipSprites) {
        // The bitmap is scaled to a tenth of the screen each way, 108 by 192 at 1080 by 1920, and
        // shared by every bird this frame.
        Bitmap birdBitmap = Bitmap.createScaledBitmap(Test.bird, Test.m.widthPixels / 10, Test.m.heightPixels / 10, false);

        // Positions are only read here. Nothing in draw moves the birds.
        for (int i = 0; i < birds; i++) {
            birdX = bird.get(i)[0];
            birdY = bird.get(i)[1];
            canvas.drawBitmap(birdBitmap, birdX, birdY, null);
        }

        // The plane is a ninth of the width by an eighth of the height, 120 by 240 at 1080 by
        // 1920, scaled with filtering.
        Bitmap planeBitmap = Bitmap.createScaledBitmap(Test.plane, Test.m.widthPixels / 9, Test.m.heightPixels / 8, true);
        if (crash) {
            // tumble grows by 5 per frame and the animation ends once tumble passes 300, so it
            // lasts 61 frames.
            tumble += 5;
            // angle grows by 1.5 per frame while it is at most 100, so it stops at 100.5 degrees.
            if(angle<=100) {
                angle += 1.5;
            }
            // rotate turns the canvas about its origin, not the plane's centre. The matching
            // rotate(-angle) restores it for the text drawn later.
            canvas.rotate(angle);
            // Each tumble unit shifts the plane 2 px along x and 2 px back along y in the rotated
            // frame. On the last frame, at tumble 305, that is 610 px.
            canvas.drawBitmap(planeBitmap, Test.x+2*tumble, crashY-2*tumble, paint);
            canvas.rotate(-angle);
            if (tumble > 300) {
                crash = false;
                angle = 0;
                tumble = 0;
                // Every bird goes back past the right edge, and Time.x and Time.y get the same
                // coordinates, so both copies agree after the crash.
                for (int i = 0; i < birds; i++) {
                    bird.put(i, new int[]{Test.m.widthPixels + 100, (int) (Math.random() * height) - 100});
                    birdspeed.put(i, (int) (Math.random() * 20 + 10));
                    Time.x[i] = bird.get(i)[0];
                    Time.y[i] = bird.get(i)[1];
                }
            }
        }else {

            // Outside a crash the plane sits at Test's x and y.
            canvas.drawBitmap(planeBitmap, Test.x, Test.y, paint);
        }
        paint.setColor(Color.rgb(166, 139, 0));
        // Text size and baseline are both height/18, 106 at 1920, so the score sits at the
        // top-left corner.
        paint.setTextSize(Test.m.heightPixels / 18);
        canvas.drawText("Score: " + Test.score, 0, Test.m.heightPixels / 18, paint);
        if (!Test.pause) {
            paint.setTextSize(Test.m.heightPixels / 12);
            paint.setColor(Color.rgb(166, 139, 0));
            // The pause button face is an outer rounded rect on pauseb's bounds plus a lighter one
            // inset by height/30 (64 px at 1920), both with corner radius height/18.
            canvas.drawRoundRect(new RectF(Test.pauseb.getX(), Test.pauseb.getY(), Test.pauseb.getRight()
                    , Test.pauseb.getBottom()), Test.m.heightPixels / 18, Test.m.heightPixels / 18, paint);
            paint.setColor(Color.rgb(196, 169, 0));

            canvas.drawRoundRect(new RectF(Test.pauseb.getX() + Test.m.heightPixels / 30
                    , Test.pauseb.getY() + Test.m.heightPixels / 30, Test.pauseb.getRight() - Test.m.heightPixels / 30
                    , Test.pauseb.getBottom() - Test.m.heightPixels / 30), Test.m.heightPixels / 18, Test.m.heightPixels / 18, paint);

            paint.setColor(Color.rgb(39, 212, 33));
            // The P sits height/5 in from the right edge, with its baseline at height/9, using the
            // size set above.
            canvas.drawText("P", width - Test.m.heightPixels / 5, Test.m.heightPixels / 9, paint);

        } else {
            // Alpha 125 of 255 dims the frame by about half beneath the pause menu.
            paint.setColor(Color.argb(125, 0,0, 0));
            canvas.drawRect(0, 0, width, height, paint);
            paint.setColor(Color.rgb(166, 139, 0));

            // The score is drawn again so that it shows above the dimming layer.
            canvas.drawText("Score: " + Test.score, 0, Test.m.heightPixels / 18, paint);
            paint.setTextSize(Test.m.heightPixels / 12);

            // Resume and Main M. faces use startb and exitb bounds in the same two-layer style as
            // the pause button.
            canvas.drawRoundRect(new RectF(Test.startb.getX(), Test.startb.getY(), Test.startb.getRight()
                    , Test.startb.getBottom()), Test.m.heightPixels / 18, Test.m.heightPixels / 18, paint);
            canvas.drawRoundRect(new RectF(Test.exitb.getX(), Test.exitb.getY(), Test.exitb.getRight()
                    , Test.exitb.getBottom()), Test.m.heightPixels / 18, Test.m.heightPixels / 18, paint);
            paint.setColor(Color.rgb(196, 169, 0));
            canvas.drawRoundRect(new RectF(Test.startb.getX() + Test.m.heightPixels / 30
                    , Test.startb.getY() + Test.m.heightPixels / 30, Test.startb.getRight() - Test.m.heightPixels / 30
                    , Test.startb.getBottom() - Test.m.heightPixels / 30), Test.m.heightPixels / 18, Test.m.heightPixels / 18, paint);
            canvas.drawRoundRect(new RectF(Test.exitb.getX() + Test.m.heightPixels / 30
                    , Test.exitb.getY() + Test.m.heightPixels / 30, Test.exitb.getRight() - Test.m.heightPixels / 30
                    , Test.exitb.getBottom() - Test.m.heightPixels / 30), Test.m.heightPixels / 18, Test.m.heightPixels / 18, paint);
            paint.setColor(Color.GREEN);
            canvas.drawText("Resume", Test.startb.getX() + Test.m.heightPixels / 16, Test.startb.getY() + Test.m.heightPixels / 11, paint);
            paint.setColor(Color.RED);
            canvas.drawText("Main M.", Test.exitb.getX() + Test.m.heightPixels / 18, Test.exitb.getY() + Test.m.heightPixels / 11, paint);
        }
    }
    // This reads as (!playing && !crash) || (ani && !ffix). It draws the menu scene, and also the
    // frame on which ani is set.
    if (!Test.playing&&!crash||ani&&!ffix) {

            paint.setColor(Color.rgb(150,200,255));
            canvas.drawRect(0,0,width,height,paint);
            for(int i = 0; i< wolken;i++){
                int x = wolke.get(i)[0],y=wolke.get(i)[1];
                int speed = wolkespeed.get(i);
                canvas.drawBitmap(Bitmap.createScaledBitmap(Test.wolke1,250,150,false),x,y,paint);
                if(!Test.pause&&!crash) {
                    if (x < -300) {
                        wolke.put(i, new int[]{Test.m.widthPixels + 100, (int) (Math.random() * height)});
                        wolkespeed.put(i, ((int) (Math.random() * 10)) + 1);
                    } else {
                        wolke.put(i, new int[]{x - speed, y});

                    }
                }
            }

            Bitmap planeBitmap = Bitmap.createScaledBitmap(Test.plane, Test.m.widthPixels / 9, Test.m.heightPixels / 8, true);
            // On the ani frame the plane is not drawn and ani is cleared.
            if (ani) {
                ani = false;
            } else {
                canvas.drawBitmap(planeBitmap, Test.x, Test.y, paint);
            }
            // ani was cleared just above, so this also passes on the ani frame whenever ffix is
            // false.
            if (!ani&&!ffix) {
                paint.setTextSize(Test.m.heightPixels / 18);
                paint.setColor(Color.rgb(166, 139, 0));
                // Placed by fixed offsets from the centre, width/9 to the left and width/10 above.
                canvas.drawText("Higscore: " + Test.highScore, width / 2 - Test.m.widthPixels/9, height / 2 - Test.m.widthPixels/10, paint);
                paint.setTextSize(Test.m.heightPixels / 12);

                canvas.drawRoundRect(new RectF(Test.startb.getX(), Test.startb.getY(), Test.startb.getRight()
                        , Test.startb.getBottom()), Test.m.heightPixels / 18, Test.m.heightPixels / 18, paint);
                canvas.drawRoundRect(new RectF(Test.exitb.getX(), Test.exitb.getY(), Test.exitb.getRight()
                        , Test.exitb.getBottom()), Test.m.heightPixels / 18, Test.m.heightPixels / 18, paint);
                paint.setColor(Color.rgb(196, 169, 0));
                canvas.drawRoundRect(new RectF(Test.startb.getX() + Test.m.heightPixels / 30
                        , Test.startb.getY() + Test.m.heightPixels / 30, Test.startb.getRight() - Test.m.heightPixels / 30
                        , Test.startb.getBottom() - Test.m.heightPixels / 30), Test.m.heightPixels / 18, Test.m.heightPixels / 18, paint);
                canvas.drawRoundRect(new RectF(Test.exitb.getX() + Test.m.heightPixels / 30
                        , Test.exitb.getY() + Test.m.heightPixels / 30, Test.exitb.getRight() - Test.m.heightPixels / 30
                        , Test.exitb.getBottom() - Test.m.heightPixels / 30), Test.m.heightPixels / 18, Test.m.heightPixels / 18, paint);
                paint.setColor(Color.GREEN);
                canvas.drawText("Start", Test.startb.getX() + Test.m.widthPixels/16, Test.startb.getY() + Test.m.widthPixels/20, paint);
                paint.setColor(Color.RED);
                canvas.drawText("Exit", Test.exitb.getX() + Test.m.widthPixels/14, Test.exitb.getY() + Test.m.widthPixels/20, paint);

                paint.setTextSize(Test.m.widthPixels / 12);
                paint.setColor(Color.rgb(166, 139, 0));
                // Title text size is width/12, offset a quarter width left of centre.
                canvas.drawText("Plane vs Birds", width / 2 - Test.m.widthPixels / 4, height / 2 - Test.m.widthPixels/7, paint);
                // A new high score goes to Test.highScore and raises save. Test's timer writes it
                // to saves.txt while save is set.
                if (Test.score > Test.highScore) {
                    Test.highScore = Test.score;
                    Test.save = true;
                }

            }

            // tm grows by 10 on each frame that draws the menu scene.
            tm += 10;


    }
        // Cleared on every frame, so skipSprites affects only the frame after it is set.
        skipSprites=false;
        // Asks for another draw, so frames follow back to back and changes made by other classes
        // show on the next frame.
        invalidate();
    }
}

/*
 * Hosts the game. It runs full screen, reads the display size into m, lays Draw over the layout
 * and wires three buttons that flip the static flags Draw reads each frame. startb starts play and
 * pauseb pauses. While paused, startb resumes and exitb returns to the menu; otherwise exitb ends
 * the process. A 100 ms timer cycles four plane and four bird bitmaps that Draw uses on its next
 * frame, and it rewrites saves.txt when asked. Touches on the layout store the latest position in
 * touchX and touchY.
 */
package solralix.test;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Timer;
import java.util.TimerTask;

public class Test extends AppCompatActivity implements View.OnTouchListener, GestureDetector.OnGestureListener {
    static Draw gameView;
    static int score;
    static int highScore;
    static Button startb, pauseb, exitb;
    static TextView touchpad;
    static float touchY, touchX;
    static boolean down, Up;
    static GestureDetector gd;
    static EditText hi;
    /**
     * save asks the sprite timer to write highScore. pause freezes clouds and sprite frames and
     * shows the pause menu. playing selects the play scene in Draw.
     */
    static boolean save, pause, playing, started;
    static ConstraintLayout layout;
    static ImageView player;
    public static Bitmap plane;
    static Bitmap bit;
    static Bitmap wolke1;
    static Bitmap bird;
    static Bitmap backr;
    static int z = 0;
    /**
     * Plane position in pixels, read by Draw when it draws the plane.
     */
    static float x = 200, y = 100;
    static boolean Fall;
    static int Fspeed = 50;
    static DisplayMetrics m = new DisplayMetrics();
    static boolean menuBack;
    Timer spriteTimer;
    Time time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Draw places its birds and clouds from the screen size, so it is read first.
        getWindowManager().getDefaultDisplay().getMetrics(m);
        gameView = new Draw(this);
        setContentView(R.layout.activity_test);
        // addContentView puts Draw after the inflated layout, so it is drawn above it and paints
        // the button faces at the buttons' own bounds.
        addContentView(gameView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.MATCH_PARENT));

        time = new Time();
        // The plane starts a quarter across and 450 px above the bottom, at 270 and 1470 on 1080
        // by 1920.
        x = m.widthPixels / 4;
        y = m.heightPixels - 450;


        startb = findViewById(R.id.button2);
        pauseb = findViewById(R.id.button);
        gd = new GestureDetector(this);

        touchpad = findViewById(R.id.touchpad);

        exitb = findViewById(R.id.button3);

        player = findViewById(R.id.Playeri);
        player.setVisibility(View.INVISIBLE);
        pauseb.setVisibility(View.INVISIBLE);

        layout = findViewById(R.id.idrel);
        layout.setOnTouchListener(this);

        // Starts at the vertical centre less 75, 885 at 1920.
        touchY = m.heightPixels / 2 - 75;
        plane = BitmapFactory.decodeResource(getResources(), R.drawable.pl_0);
        wolke1 = BitmapFactory.decodeResource(getResources(), R.drawable.w1);
        bird = BitmapFactory.decodeResource(getResources(), R.drawable.bird_0);

        // read gives the file text with a newline after each line, or "0". Stripping non-digits
        // turns "42\n" into 42.
        highScore = Integer.parseInt(read(gameView).replaceAll("[\\D]", ""));

        spriteTimer = new Timer();
        // Runs first after 1 ms and then every 100 ms on the timer's own thread, not the UI
        // thread.
        spriteTimer.scheduleAtFixedRate(new TimerTask() {
            // i and j start at -1 and are raised before each check, so frames go 0, 1, 2, 3 and
            // then wrap after 3, a 400 ms cycle.
            int i = -1;
            int j = -1;

            @Override
            public void run() {
                if (save) {
                    write(highScore + "");
                }

                // While paused neither animation advances, so the plane and birds keep their
                // current frame.
                if (!pause) {
                    i = i + 1;
                    if (i == 0) {
                        plane = BitmapFactory.decodeResource(getResources(), R.drawable.pl_0);
                    }
                    if (i == 1) {
                        plane = BitmapFactory.decodeResource(getResources(), R.drawable.pl_1);
                    }
                    if (i == 2) {
                        plane = BitmapFactory.decodeResource(getResources(), R.drawable.pl_2);
                    }
                    if (i == 3) {
                        plane = BitmapFactory.decodeResource(getResources(), R.drawable.pl_3);
                    }
                    if (i >= 3) {
                        i = -1;
                    }

                    j = j + 1;
                    if (j == 0) {
                        bird = BitmapFactory.decodeResource(getResources(), R.drawable.bird_0);
                    }
                    if (j == 1) {
                        bird = BitmapFactory.decodeResource(getResources(), R.drawable.bird_1);
                    }
                    if (j == 2) {
                        bird = BitmapFactory.decodeResource(getResources(), R.drawable.bird_2);
                    }
                    if (j == 3) {
                        bird = BitmapFactory.decodeResource(getResources(), R.drawable.bird_5);
                    }
                    if (j >= 3) {
                        j = -1;
                    }
                }
            }
        }, 1, 100);

        startb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // startb acts as Resume while paused and as Start otherwise.
                if (pause) {
                    pause = false;
                    startb.setVisibility(View.INVISIBLE);
                    exitb.setVisibility(View.INVISIBLE);
                }
                else{
                    // Each bird is placed anew past the right edge and Time gets the same values.
                    // An exception ends only that bird's step, and the loop goes on.
                    for(int i = 0;i< Draw.birds;i++) {
                        try {
                            // Draw.height is the screen height cached by Draw.draw.
                            Draw.bird.put(i, new int[]{Test.m.widthPixels + 100, (int) (Math.random() * Draw.height) - 100});
                            Draw.birdspeed.put(i, (int) (Math.random() * 20 + 10));
                            Time.x[i] = Draw.bird.get(i)[0];
                            Time.y[i] = Draw.bird.get(i)[1];
                        }catch (Exception e){

                        }
                    }
                    // The score resets to 0 on each start. Only Draw's menu scene raises the high
                    // score.
                    playing = true;
                    score = 0;
                    startb.setVisibility(View.INVISIBLE);
                    exitb.setVisibility(View.INVISIBLE);
                    pauseb.setVisibility(View.VISIBLE);
                    player.setVisibility(View.VISIBLE);
                    // This sends Draw's next frame through the start transition.
                    Draw.ani = true;
                }
            }
        });
        exitb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // exitb acts as Main menu while paused and as Exit otherwise.
                if (pause) {
                    // Going back to the menu clears the Up and down flags as well as playing and
                    // pause, then restores the start-menu buttons.
                    Up = false;
                    down = false;
                    playing = false;
                    Draw.ffix = false;
                    pause = false;
                    startb.setVisibility(View.VISIBLE);
                    exitb.setVisibility(View.VISIBLE);
                    player.setVisibility(View.INVISIBLE);
                    pauseb.setVisibility(View.INVISIBLE);
                    Draw.birdStep = 0;
                    for (int i = 0; i <Draw.birds; i++) {
                        // These birds take their y from the plane's y. With y 1470 and random 0.5
                        // that is 435.
                        Draw.bird.put(i, new int[]{m.widthPixels + 100, (int) (Math.random() * y) - 300});
                        Draw.birdspeed.put(i, (int) (Math.random() * 20 + 10));
                    }
                } else {
                    // Outside pause, Exit ends the whole process at once.
                    System.exit(0);
                }
            }
        });
        pauseb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A press while already paused does nothing. Leaving pause goes through startb or
                // exitb.
                if (!pause) {
                    startb.setVisibility(View.VISIBLE);
                    exitb.setVisibility(View.VISIBLE);
                    pause = true;
                }
            }
        });
    }

    /** Ends this screen's timers, so that neither they nor the activity outlive it. */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        spriteTimer.cancel();
        time.timer.cancel();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Only the latest touch is kept. Returning true keeps this listener receiving the rest of
        // each gesture.
        touchY = event.getY();
        touchX = event.getX();
        return true;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // onDown claims the event. The other gesture callbacks below return false or do nothing.
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
        return false;
    }

    /**
     * Replaces saves.txt in app-private storage with the given text. Errors are printed and
     * dropped, so the caller gets no sign of failure.
     */
    public void write(String input) {
        try {
            FileOutputStream fos = openFileOutput("saves.txt", Context.MODE_PRIVATE);
            fos.write(input.getBytes());
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns every line of saves.txt, each followed by a newline. If the file is missing or
     * unreadable it returns "0", which onCreate turns into a high score of 0.
     */
    public String read(View v) {
        try {
            FileInputStream inputStream = openFileInput("saves.txt");
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            StringBuffer stringBuffer = new StringBuffer();
            String line;

            while ((line = bufferedReader.readLine()) != null) {
                stringBuffer.append(line + "\n");
            }
            bufferedReader.close();
            return stringBuffer.toString();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "0";
    }
}

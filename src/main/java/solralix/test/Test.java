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

/**
 * Activity hosting the game. It lays Draw over the layout, animates sprites from a timer, and
 * keeps the high score in saves.txt. Its static fields are shared with Draw.
 */
public class Test extends AppCompatActivity implements View.OnTouchListener, GestureDetector.OnGestureListener {
    static Draw Iview;
    static int scrore;
    static int hig;
    static Button but1, pauseb, but2;
    static TextView touchpad;
    static float cly, clx;
    static boolean down, Up;
    static GestureDetector gd;
    static EditText hi;
    static boolean save, pause, Mani, startt;
    static ConstraintLayout rl;
    static ImageView imag1;
    public static Bitmap bit2;
    static Bitmap bit;
    static Bitmap wolke1;
    static Bitmap bird;
    static Bitmap backr;
    static int z = 0;
    static float x = 200, y = 100;
    static boolean Fall;
    static int Fspeed = 50;
    static DisplayMetrics m = new DisplayMetrics();
    static boolean viback;
    Timer t2;
    Time time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Draw places its birds and clouds from the screen size, so it is read first.
        getWindowManager().getDefaultDisplay().getMetrics(m);
        Iview = new Draw(this);
        setContentView(R.layout.activity_test);
        // addContentView places Draw above the inflated layout, filling the window.
        addContentView(Iview, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.MATCH_PARENT));

        time = new Time();
        // The plane starts a quarter of the screen width across and 450 px above the bottom.
        x = m.widthPixels / 4;
        y = m.heightPixels - 450;


        but1 = findViewById(R.id.button2);
        pauseb = findViewById(R.id.button);
        gd = new GestureDetector(this);

        touchpad = findViewById(R.id.touchpad);

        but2 = findViewById(R.id.button3);

        imag1 = findViewById(R.id.Playeri);
        imag1.setVisibility(View.INVISIBLE);
        pauseb.setVisibility(View.INVISIBLE);

        rl = findViewById(R.id.idrel);
        rl.setOnTouchListener(this);

        cly = m.heightPixels / 2 - 75;
        bit2 = BitmapFactory.decodeResource(getResources(), R.drawable.pl_0);
        wolke1 = BitmapFactory.decodeResource(getResources(), R.drawable.w1);
        bird = BitmapFactory.decodeResource(getResources(), R.drawable.bird_0);

        // Non-digits are stripped before parsing, including the newline that read appends, so
        // "42\n" gives 42. A missing file yields "0". A file without digits leaves an empty
        // string, which parseInt rejects.
        hig = Integer.parseInt(read(Iview).replaceAll("[\\D]", ""));

        t2 = new Timer();
        // This runs every 100 ms on the Timer's own thread, not the UI thread.
        t2.scheduleAtFixedRate(new TimerTask() {
            int i = -1;
            int j = -1;

            @Override
            public void run() {
                if (save) {
                    write(hig + "");
                }

                if (!pause) {
                    // i walks 0 to 3 and wraps to -1 after 3, so the plane cycles four frames
                    // every 400 ms. Ticks while paused leave the current frame unchanged.
                    i = i + 1;
                    if (i == 0) {
                        bit2 = BitmapFactory.decodeResource(getResources(), R.drawable.pl_0);
                    }
                    if (i == 1) {
                        bit2 = BitmapFactory.decodeResource(getResources(), R.drawable.pl_1);
                    }
                    if (i == 2) {
                        bit2 = BitmapFactory.decodeResource(getResources(), R.drawable.pl_2);
                    }
                    if (i == 3) {
                        bit2 = BitmapFactory.decodeResource(getResources(), R.drawable.pl_3);
                    }
                    if (i >= 3) {
                        i = -1;
                    }

                    // The bird cycle uses bird_0, bird_1, bird_2 and bird_5, in that order.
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

        but1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // but1 acts as Resume while paused and as Start otherwise.
                if (pause) {
                    pause = false;
                    but1.setVisibility(View.INVISIBLE);
                    but2.setVisibility(View.INVISIBLE);
                }
                else{
                    for(int i = 0;i< Draw.birds;i++) {
                        // An exception for one bird is swallowed, so the remaining birds are still
                        // reset.
                        try {
                            // Draw.y is the screen height cached by Draw.draw.
                            Draw.bird.put(i, new int[]{Test.m.widthPixels + 100, (int) (Math.random() * Draw.y) - 100});
                            Draw.birdsp.put(i, (int) (Math.random() * 20 + 10));
                            Time.x[i] = Draw.bird.get(i)[0];
                            Time.y[i] = Draw.bird.get(i)[1];
                        }catch (Exception e){

                        }
                    }
                    Mani = true;
                    scrore = 0;
                    but1.setVisibility(View.INVISIBLE);
                    but2.setVisibility(View.INVISIBLE);
                    pauseb.setVisibility(View.VISIBLE);
                    imag1.setVisibility(View.VISIBLE);
                    // ani is static. Setting it sends Draw's next frame through the start
                    // transition.
                    Iview.ani = true;
                }
            }
        });
        but2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // but2 acts as Main menu while paused and as Exit otherwise.
                if (pause) {
                    Up = false;
                    down = false;
                    Mani = false;
                    Iview.ffix = false;
                    pause = false;
                    but1.setVisibility(View.VISIBLE);
                    but2.setVisibility(View.VISIBLE);
                    imag1.setVisibility(View.INVISIBLE);
                    pauseb.setVisibility(View.INVISIBLE);
                    Iview.s = 0;
                    for (int i = 0; i <Draw.birds; i++) {
                        // Here y resolves to Test.y, the plane's vertical position. Bird tops
                        // therefore range from -300 up to that value minus 300.
                        Draw.bird.put(i, new int[]{m.widthPixels + 100, (int) (Math.random() * y) - 300});
                        Draw.birdsp.put(i, (int) (Math.random() * 20 + 10));
                    }
                } else {
                    System.exit(0);
                }
            }
        });
        pauseb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A press while already paused does nothing. Leaving pause goes through but1 or
                // but2.
                if (!pause) {
                    but1.setVisibility(View.VISIBLE);
                    but2.setVisibility(View.VISIBLE);
                    pause = true;
                }
            }
        });
    }

    /** Ends this screen's timers, so that neither they nor the activity outlive it. */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        t2.cancel();
        time.t.cancel();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        cly = event.getY();
        clx = event.getX();
        return true;
    }

    @Override
    public boolean onDown(MotionEvent e) {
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
    public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float yv) {
        return false;
    }

    /**
     * Replaces the contents of saves.txt with the given text, since MODE_PRIVATE does not append.
     * Failures are only logged.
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
     * Returns the whole file with a newline after each line, or "0" if it cannot be opened or
     * read.
     */
    public String read(View v) {
        try {
            FileInputStream inputStream = openFileInput("saves.txt");
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            StringBuffer stringBuffer = new StringBuffer();
            String lines;

            while ((lines = bufferedReader.readLine()) != null) {
                stringBuffer.append(lines + "\n");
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

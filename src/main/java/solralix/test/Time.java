/*
 * Runs the game loop on one timer thread that fires every millisecond: it slides each bird left,
 * respawns passed birds on the right with a score point, ends the round when a bird overlaps the
 * player, moves the player toward the touch position and flips the background offset. All shared
 * state is static in Test and Draw; x and y hold each bird's position by the same index as
 * Draw.bird.
 */
package solralix.test;

import java.util.Timer;
import java.util.TimerTask;

public class Time {

	static int birdTicks;
	/**
	 * Flips between 10 and 0 every 400 ticks; the starting 50 becomes 0 on the first flip.
	 */
	static int backs = 50;
	static int[] x = new int[6];
	static int[] y = new int[6];
	
	int backTicks;
	int moveTicks;
	Timer timer;
	  /**
	   * Scheduling starts on construction with a 1 ms delay and period, so each new instance adds
	   * another loop.
	   */
	  public Time() {
		 
		  timer = new Timer();
	      timer.scheduleAtFixedRate(new TimerTask() //管理背景、飞机运动状态、飞机碰撞、加分
	      {
	        public void run() {
				try {
					birdTicks++;
					// birdTicks also rises once more per tick further down, so this block runs about
					// every 45 ticks.
					if (birdTicks >= 90) {
						birdTicks = 0;
					

					if (!Draw.ani && Test.playing && !Draw.crash) {
						for (int i = 0; i < Draw.birds; i++) {

							Draw.birdX = Draw.bird.get(i)[0];
							Draw.birdY = Draw.bird.get(i)[1];
							Draw.birdStep = Draw.birdspeed.get(i);
							// Collision test: the bird's rectangle, sized from screen pixels,
							// overlaps the player's rectangle at Test.x, Test.y.
							if (Draw.birdX <= Test.x
									+ Test.m.widthPixels / 9 - 10
									&& Draw.birdX + Test.m.widthPixels
									/ 10 >= Test.x
									&& Draw.birdY
											+ Test.m.heightPixels / 10
											- 10 >= Test.y
									&& Draw.birdY <= Test.y
											+ Test.m.heightPixels / 8 - 10
									&& (!Draw.crash)) {

								Test.Up = false;
								Test.down = false;
								Test.playing = false;
								Draw.ffix = false;
								Test.pause = false;
								Draw.crashY = (int) Test.y;
								Draw.crash = true;
								Test.menuBack = true;
								Draw.birdStep = 0;

							} else {

								if (!Test.pause && !Draw.crash && Test.playing) {

									// A bird more than 150 px past the left edge scores, gets a
									// new speed of 10 to 29 and respawns at width + 100.
									if (x[i] < -150) {

										Test.score++;
										Draw.birdspeed.put(i,
												(int) (Math.random() * 20 + 10));
										x[i] = Test.m.widthPixels + 100;
										y[i] = ((int) (Math
												.random()
												* Test.m.heightPixels) - 100);

									} else {
										x[i] = x[i] - Draw.birdStep;
									}
								}
							}
							// Written back on every pass so the drawing code reads current
							// positions.
							Draw.bird.put(i, new int[] { x[i], y[i] });
						}

					}
					}
					// tick speed, esp. for background speed
					if (!Test.pause) {
						if (Test.y < Test.touchY) {

							Test.Up = true;

							Test.down = false;
							Test.Fall = false;
							Test.started = true;

						} else if (Test.y + 200 > Test.touchY) {

							Test.down = true;

							Test.Up = false;
							Test.Fall = false;
							Test.started = true;

						}

						// The player moves one pixel every two ticks.
						if (moveTicks >= 2) {

							if (Test.Up && (Test.y < Test.m.heightPixels - 150))
								Test.y += 1;
							if (Test.down)
								Test.y -= 1;
							moveTicks = 0;
						}

						moveTicks++;
						if (++backTicks >= 400) {
							if (backs <= 0) {
								backs = 10;

							} else {
								backs = 0;

							}
							backTicks = 0;
						}
							birdTicks++;
							if (Test.playing) {
								Test.z++;
								if (Test.z >= 10 && Test.started) {
									Test.z = 0;
								}
								Test.Fall = false;
							}
					}
	         
	          }
			catch (Exception e) { 
			}
	    }
	},1,1);
			  

}
}

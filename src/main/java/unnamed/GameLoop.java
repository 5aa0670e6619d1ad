/*
 * Runs the match's phase machine on its own thread as a shared singleton. start spawns every
 * soldier, clears decals, resets phase and lastKilledTeam, then launches run on a new thread. run
 * schedules a countdown task once per second on a java.util.Timer and polls about every 10 ms,
 * moving from countdown to playing, from playing to round end when the clock runs out, a team is
 * wiped out or the player's health is gone, and on to restart. recordUnitDeath, called from
 * elsewhere, sets the lastKilledTeam that the loop reads. A restart calls start again from the
 * loop thread, while stop sets the phase that ends the loop for good.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;

public final class GameLoop implements Runnable {

    /**
     * Created lazily by getInstance without locking.
     */
    private static GameLoop instance;

    // 1 countdown, 2 playing, 3 round end, 4 restart, 5 finished
    public volatile int phase = 1;
    /**
     * Replaced at each phase change, and the loop reads its remaining count to decide when the
     * phase is over.
     */
    public CountdownTask phaseTimer;
    /**
     * Zero means no team has been wiped out this round. recordUnitDeath sets it to 2 when team 0
     * is gone and to 1 when team 1 is gone.
     */
    public int lastKilledTeam = 0;
    public int teamOneDeaths = 0;
    public int teamZeroDeaths = 0;
    /**
     * Counts consecutive wiped-out enemy teams, as judged against the player's team, and goes back
     * to zero when the player's own team is wiped out.
     */
    public int streak = 0;

    private GameLoop() {
    }

    public static GameLoop getInstance() {
        if (instance == null) {
            instance = new GameLoop();
        }
        return instance;
    }

    public final void start() {
        Match.getInstance().spawnAll();
        SceneManager.getInstance().clearDecals(MapManager.getInstance().world);
        Thread loopThread = new Thread(this);
        // Set before the thread starts so that a thread started from the end of run does not see
        // phase 4 and exit at once.
        this.phase = 1;
        this.lastKilledTeam = 0;
        loopThread.start();
    }

    public final void stop() {
        // Makes the loop leave without the restart branch, so the loop thread ends.
        this.phase = 5;
        LoadingCanvas.resetGameState();
        MenuCanvas menu = MenuCanvas.getInstance();
        menu.state = 0;
        menu.paintCurrentScreen();
    }

    public final void run() {
        Timer timer = new Timer();
        this.phaseTimer = new CountdownTask(2);
        timer.schedule(this.phaseTimer, 0L, 1000L);
        FrameTimer frameTimer = new FrameTimer();

        // Phases 4 and 5 both end the loop, and what happens next depends on which one it was.
        while (this.phase != 4 && this.phase != 5) {
            try {
                frameTimer.tick();

                if (this.phase == 1 && this.phaseTimer.remaining == 0) {
                    this.phase = 2;
                    this.phaseTimer = new CountdownTask(180);
                    timer.schedule(this.phaseTimer, 0L, 1000L);
                }

                if (this.phase == 2) {
                    if (this.phaseTimer.remaining == 0) {
                        this.phase = 3;
                        InputController.getInstance().setKeyState(-1, false);
                        this.phaseTimer = new CountdownTask(3);
                        timer.schedule(this.phaseTimer, 0L, 1000L);
                    } else if (this.lastKilledTeam != 0) {
                        this.phase = 3;
                        InputController.getInstance().setKeyState(-1, false);
                        // Unlike the timeout branch, this countdown still has time left, so it is
                        // cancelled before a new one replaces it.
                        this.phaseTimer.cancel();
                        this.phaseTimer = new CountdownTask(3);
                        timer.schedule(this.phaseTimer, 0L, 1000L);
                    } else if (Match.getInstance().player.health <= 0) {
                        this.phase = 3;
                        InputController.getInstance().setKeyState(-1, false);
                        this.phaseTimer.cancel();
                        this.phaseTimer = new CountdownTask(3);
                        timer.schedule(this.phaseTimer, 0L, 1000L);
                    }
                } else if (this.phase == 3 && this.phaseTimer.remaining == 0) {
                    this.phase = 4;
                }

                try {
                    Thread.sleep(10L);
                } catch (Exception e) {
                }
            } catch (Exception e) {
                System.out.println("ERROR!!!!!");
                System.out.println(e);
            }
        }
        timer.cancel();

        if (this.phase == 4) {
            // Starts a fresh loop thread and a fresh round, and this thread then ends.
            this.start();
        }
    }

    /**
     * Treats a team as wiped out only if no soldier on it has health above zero. The dying unit is
     * one of the soldiers it checks, so call this after its health drops. For example, when a
     * team-0 soldier dies and no team-0 soldier is left alive, lastKilledTeam becomes 2 and
     * teamZeroDeaths rises by one. The streak then goes back to zero if the player is on team 0,
     * and rises by one otherwise.
     */
    public final void recordUnitDeath(Soldier unit) {
        int deadTeam = unit.team;
        boolean allDead = true;
        Hashtable units = Match.getInstance().soldiers;
        Enumeration keys = units.keys();

        while (keys.hasMoreElements()) {
            Soldier other = (Soldier) units.get(keys.nextElement());
            if (other.team == deadTeam && other.health > 0) {
                allDead = false;
                break;
            }
        }

        Soldier player = Match.getInstance().player;

        if (allDead) {
            if (unit.team == 0) {
                this.lastKilledTeam = 2;
                ++this.teamZeroDeaths;
                if (player.team == 0) {
                    this.streak = 0;
                } else {
                    ++this.streak;
                }
            } else {
                this.lastKilledTeam = 1;
                ++this.teamOneDeaths;
                if (player.team == 1) {
                    this.streak = 0;
                } else {
                    ++this.streak;
                }
            }
        }
    }
}

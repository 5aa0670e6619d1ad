package unnamed;

import com.zendeza.game.microcs.GameMIDlet;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.World;

/**
 * @file GameScreen2.java
 * @class GameScreen2
 * 
 *        The main game screen. Renders the 3D world and the 2D overlays and
 *        handles key input.
 */
public final class GameScreen2 extends GameCanvas {

	private static GameScreen2 instance;

	/**
	 * The Graphics3D object is a singleton and represents the 3D graphics
	 * context for the GameScreen2 object.
	 */
	private Graphics3D renderer = Graphics3D.getInstance();

	private Graphics graphics;

	/**
	 * Flag used to determine if the camera is currently zoomed in.
	 */
	public boolean zoomed;

	public long startTime = 0;

	public float frameCount = 0;

	/**
	 * The constructor for the GameScreen2 object. Calls the superconstructor to
	 * initialize the Canvas object and sets the game screen to fullscreen mode.
	 */
	public GameScreen2() {
		// Passing false keeps key events flowing to keyPressed and keyReleased instead of
		// suppressing them for polling.
		super(false);

		// This is set first. getInstance returns null before any screen is built and the latest
		// screen after that.
		instance = this;

		// Full-screen mode is set before setZoomed, which reads getWidth and getHeight for the
		// aspect ratio.
		this.setFullScreenMode(true);
		graphics = getGraphics();

		// Match must already hold a player, because both this lookup and setZoomed dereference it.
		Camera camera = Match.getInstance().player.camera;
		this.setZoomed(false);

		MapManager mapManager = MapManager.getInstance();

		World world = mapManager.world;
		// The world renders through its active camera, so the player's camera is made active here.
		world.setActiveCamera(camera);

		GameMIDlet gameMIDlet = GameMIDlet.getInstance();
		if (gameMIDlet.display.getCurrent() != this)
			gameMIDlet.display.setCurrent(this);
	}

	public static GameScreen2 getInstance() {
		return instance;
	}

	/**
	 * Draws one frame: the 3D scene, the 2D overlays and the frame rate.
	 */
	public final void paintFrame() {
		frameCount++;
		if (startTime == 0)
			startTime = System.currentTimeMillis();

		// Hide models not visible for this soldier's camera
		Match matchInstance = Match.getInstance();
		// Visibility is set again every frame, so a hidden model shows as soon as canSee returns
		// true. The player's own model is left as it is.
		Hashtable allCharacters = matchInstance.soldiers;
		Enumeration allKeys = allCharacters.keys();
		Soldier current = matchInstance.player;
		while (allKeys.hasMoreElements()) {
			Integer key = (Integer) allKeys.nextElement();
			Soldier other = (Soldier) allCharacters.get(key);
			if ((other != current)) {
				boolean canSee = current.canSee(other);
				Node model = other.model;
				model.setRenderingEnable(canSee);
			}
		}

		// The 3D scene is drawn first so the HUD and item menu draw over it. flushGraphics then
		// shows the off-screen buffer.
		render3D();
		HudManager.getInstance().paint(graphics, this);
		ItemMenu.getInstance().paint(graphics, this);

		// Calculate and display FPS
		long now = System.currentTimeMillis();
		float elapsed = now - startTime;
		// This is the average since the first frame: 300 frames in 10000 ms gives 30. The division
		// is in float, so an elapsed time of 0 yields Infinity rather than an exception.
		float fps = (frameCount / elapsed) * 1000;
		graphics.drawString("FPS: " + fps, 0, 0, Graphics.TOP | Graphics.LEFT);
		flushGraphics();
	}

	/**
	 * Renders the 3D graphics of the game. This is called from paintFrame().
	 */
	private void render3D() {
		// Game state is updated while the target is bound and before render, so each frame shows
		// the state just computed. Any exception is printed and the frame still completes, with
		// the target released in finally so the 2D overlays can draw.
		try {
			// Sets the render target
			renderer.bindTarget(graphics);

			// runs all input-related actions
			InputController.getInstance().update();

			// all enemy-related actions and animations
			UnitAiController.getInstance().updateUnits();

			// shows the next frame of each blood, impact and explosion effect
			EffectManager.getInstance().updateEffects();

			// runs all muzzle flash-related actions
			MuzzleFlashManager.getInstance().updateFlashes();

			// renders the 3D graphics onto the Canvas
			renderer.render(MapManager.getInstance().world);

		} catch (Exception e) {
			System.out.println("drawPlaying3D error");
			e.printStackTrace();
		} finally {
			// Releases the current rendering target
			renderer.releaseTarget();
			// Clears the camera and lights held by the renderer so none carry into the next frame.
			renderer.setCamera(null, null);
			renderer.resetLights();
			System.gc();
		}
	}

	/**
	 * Sets the perspective of the current soldier's camera: a field of view
	 * of 40 degrees when zoomed, 80 degrees otherwise.
	 * 
	 * @param zoom
	 *            flag for whether the camera is zoomed
	 */
	public final void setZoomed(boolean zoom) {
		this.zoomed = zoom;

		int width = getWidth();
		// The cast comes before the division to keep the fraction: 240 by 320 gives 0.75.
		float aspect = (float) width / getHeight();
		Soldier current = Match.getInstance().player;
		Camera camera = current.camera;
		// Halving the vertical view angle narrows the view for zoom. The near and far planes stay
		// at 0.1 and 1000.
		float fovy = 80.0f;
		if (zoom)
			fovy = 40.0f;
		camera.setPerspective(fovy, aspect, 0.1f, 1000.0f);
	}

	/**
	 * Handles key presses. While the item menu is not active, the
	 * movement and direction keys set the input controller's key states in
	 * phase 2, key 9 toggles the zoom when the selected weapon is of type 11,
	 * #, * and 0 open the item menu in different modes, and key 1 equips
	 * the ammo of the selected slot if the score covers its cost. While the
	 * item menu is active, keys are passed on to it.
	 * 
	 * @param keyCode
	 *            the key code of the key pressed.
	 */
	public final void keyPressed(int keyCode) {
		GameLoop loop = GameLoop.getInstance();
		int state = loop.phase;

		// key press is only reflected when no item choosing interface is
		// displayed
		if (!ItemMenu.getInstance().active) {
			InputController controller = InputController.getInstance();

			// movement keys only in phase 2
			if (state == 2) {
				// Digit keys are tested before game actions, so on devices where a digit also maps
				// to a direction, only the digit's state is set.
				if (keyCode == KEY_NUM2) {
					controller.setKeyState(1, true);
				} else if (keyCode == KEY_NUM8) {
					controller.setKeyState(2, true);
				} else if (keyCode == KEY_NUM4) {
					controller.setKeyState(3, true);
				} else if (keyCode == KEY_NUM6) {
					controller.setKeyState(4, true);
				} else if (keyCode == KEY_NUM5 || this.getGameAction(keyCode) == FIRE) {
					controller.setKeyState(0, true);
				} else if (this.getGameAction(keyCode) == UP) {
					controller.setKeyState(5, true);
				} else if (this.getGameAction(keyCode) == DOWN) {
					controller.setKeyState(6, true);
				} else if (this.getGameAction(keyCode) == LEFT) {
					controller.setKeyState(7, true);
				} else if (this.getGameAction(keyCode) == RIGHT) {
					controller.setKeyState(8, true);
				} else if (keyCode == KEY_NUM9 && Match.getInstance().player.arsenal.getSelectedWeapon().code == 11) {
					this.setZoomed(!zoomed);
				}
			}

			// These keys work in any phase. keyReleased ignores releases while the menu is active,
			// so key state is reset here before it opens.
			if (keyCode == KEY_POUND) {
				controller.setKeyState(-1, false);
				ItemMenu.getInstance().mode = 0;
				ItemMenu.getInstance().open();
			} else if (keyCode == KEY_STAR) {
				controller.setKeyState(-1, false);
				ItemMenu.getInstance().mode = 2;
				ItemMenu.getInstance().open();
			} else if (keyCode == KEY_NUM0) {
				controller.setKeyState(-1, false);
				ItemMenu.getInstance().mode = 1;
				ItemMenu.getInstance().open();
			}

			else if (keyCode == KEY_NUM1) {
				Soldier characterObject = Match.getInstance().player;
				int score = characterObject.score;

				Inventory arsenal = characterObject.arsenal;
				int selectedSlot = arsenal.selectedSlot;
				Weapon currentWeapon = null;
				if (selectedSlot == 1) {
					Hashtable weaponDefs = Inventory.weaponDefs;
					currentWeapon = (Weapon) weaponDefs.get("PRIAMMO");
				} else if (selectedSlot == 2) {
					Hashtable weaponDefs = Inventory.weaponDefs;
					currentWeapon = (Weapon) weaponDefs.get("SECAMMO");
				}

				if (currentWeapon != null) {
					int cost = currentWeapon.price;
					// A cost equal to the score is allowed, which leaves the score at 0.
					if (cost <= score) {
						arsenal.equipWeapon(currentWeapon);
						characterObject.spendScore(currentWeapon.price);
						HudManager.getInstance().showBriefNotice(6, null);
					}
				}
			}
		} else {
			if (keyCode == KEY_POUND) {
				ItemMenu.getInstance().close();
			} else if (keyCode == KEY_NUM0) {
				// In other modes 0 is swallowed: it neither closes the menu nor reaches handleKey.
				if (ItemMenu.getInstance().mode == 1) {
					ItemMenu.getInstance().close();
					return;
				}
			} else {
				// Every other key, including *, goes to the menu together with its game action.
				int action = this.getGameAction(keyCode);
				ItemMenu.getInstance().handleKey(keyCode, action);
			}
		}
	}

	/**
	 * Clears the input controller's key state of the released key while the
	 * item menu is not active; while it is active, * closes it.
	 * 
	 * @param keyCode
	 *            the key code of the key that was released
	 */
	public final void keyReleased(int keyCode) {
		// key release is only reflected when the item menu is not active
		if (!ItemMenu.getInstance().active) {
			InputController controller = InputController.getInstance();

			// Releases are cleared in any phase, so a key held across a phase change is still
			// released.
			if (keyCode == KEY_NUM2) {
				controller.setKeyState(1, false);
			} else if (keyCode == KEY_NUM8) {
				controller.setKeyState(2, false);
			} else if (keyCode == KEY_NUM4) {
				controller.setKeyState(3, false);
			} else if (keyCode == KEY_NUM6) {
				controller.setKeyState(4, false);
			} else if (keyCode == KEY_NUM5 || this.getGameAction(keyCode) == FIRE) {
				controller.setKeyState(0, false);
			} else if (this.getGameAction(keyCode) == UP) {
				controller.setKeyState(5, false);
			} else if (this.getGameAction(keyCode) == DOWN) {
				controller.setKeyState(6, false);
			} else if (this.getGameAction(keyCode) == LEFT) {
				controller.setKeyState(7, false);
			} else if (this.getGameAction(keyCode) == RIGHT) {
				controller.setKeyState(8, false);
			}
			// pressing * closes the item menu
		} else if (keyCode == KEY_STAR) {
			// The menu closes on the release of *.
			ItemMenu.getInstance().close();
		}
	}

}

/*
 * Shows a mail's text and, on the send key, runs the mail's script through an Interpreter that has
 * this screen registered as a builtin, so script commands 500, 502 and 503 store flags in Config.
 * state drives both tick and draw: 0 waits for input, 3 marks success and 2 shows a failure that
 * returns to 0 after two seconds. The parent scene is disabled while this screen is open and
 * re-enabled on exit.
 */
package unnamed;

import app.GameCanvas;
import app.GameManager;
import app.Scene;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;

/** 邮件屏幕 */
public final class MailScreen extends Screen implements Builtin {
	
	private byte state;
	private final ItemSpec mail;
	private final Interpreter interpreter;
	private ColoredText message;
	private long lastTick;

	/**
	 * mailId 邮件id
	 */
	public MailScreen(int mailId) {
		this.mail = GameManager.findMail(mailId, 2);
		this.interpreter = new Interpreter();
		this.interpreter.addBuiltin(this);
		this.message = this.mail.toMessage();
	}
	protected final void tick() {
		switch (state) {
			//初始状态
		case 0:
			if(GameCanvas.wasPressed(8192)) {
				this.exit();
			}
			else {
				if (GameCanvas.wasPressed(4096)) {
					// 发送
					try {
						// state is set to success before the script runs; an exception in the
						// script or in saving replaces it with 2.
						this.state = 3;
						final CharacterList locals = new CharacterList();
						this.interpreter.runStatements(locals, this.mail.script, 0);
						GameManager.saveConfig();

						if (this.mail.note != null) {
							// If the mail has a note, it is shown in a MenuPanel, and any onEvent
							// callback received afterwards closes this screen.
							new MenuPanel(this, this.mail.note)
									.open(this);
						} else {
							this.exit();
						}
					} catch (final Exception ex) {
						ex.printStackTrace();
						this.state = 2;
						this.lastTick = System.currentTimeMillis();
					}
				}
			}
			break;
		//发送中
		case 1:
			break;
		case 2:
			// The failure message stays for just over two seconds before input is accepted again.
			if (System.currentTimeMillis() - this.lastTick > 2000L) {
				this.state = 0;
			}
			break;
		}

	}

	protected final void draw(final OffsetGraphics g) {
		Draw.drawBox(g, 2, 2, Config.screenWidth - 4, Config.screenHeight - 4, false);
		switch (this.state) {
		case 0:
			g.drawWrappedText(this.message, 5, 5, Config.screenWidth - 10);
			
			g.drawTextOutlined("发送", 5, Config.screenHeight, Graphics.BOTTOM | Graphics.LEFT, 16777215, true, 1990798);
			g.drawTextOutlined("返回", Config.screenWidth - 5,
					Config.screenHeight - 2, Graphics.BOTTOM | Graphics.RIGHT, 16777215, true,
					1990798);
			break;
		case 1:
			g.drawTextOutlined("正在发送中。。。", Config.halfWidth, 5, Graphics.TOP | Graphics.HCENTER,
					16777215, true, 1990798);
			break;
		case 2:
			g.drawTextOutlined("发送失败！", Config.halfWidth, 5, Graphics.TOP | Graphics.HCENTER, 16777215,
					true, 1990798);
			break;
		case 3:
			g.drawTextOutlined("发送成功！", Config.halfWidth, 5, Graphics.TOP | Graphics.HCENTER, 16777215, true,
					1990798);
			break;
		}
	}

	public final void open(final Scene par) {
		par.setEnabled(false);
		super.open(par);
	}

	public final void exit() {
		super.exit();
		this.parent.setEnabled(true);
	}

	public final void onEvent(final byte value, final int index) {
		this.exit();
	}
	
	/**
	 * Accepts exactly the codes that execute handles.
	 */
	public final boolean isValidCommand(final int code) {
		if (code == 500) {
			return true;
		}
		if (code >= 502 && code <= 503) {
			return true;
		}
		return false;
	}

	public final Object execute(final Vector params, final int code) {
		switch (code) {
		case 500: {
			Config.putString("openJuqing", String
					.valueOf(true));
			break;
		}
		case 502: {
			// Code 502 pops the last parameter and stores its number as text.
			Config
					.putString(
							"exptime",
							String
									.valueOf((((ScriptValue) Interpreter.removeLast(params))
											.getNumber())));
			break;
		}
		case 503: {
			Config.putString("openfly", String
					.valueOf(true));
			break;
		}
		}
		return null;
	}
}

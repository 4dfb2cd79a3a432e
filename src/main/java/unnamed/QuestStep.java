/*
 * One step of a quest, read from a definition stream and driven by onAction. Types 1 and 2 count
 * progress toward requiredCount, from "id|amount" text or from arrays of ids. Type 3 places the
 * step in an Inventory entity until it is acted on. Type 4 registers a hidden Collectible area
 * event. activate exposes a step, onAction completes it and notifies the owning Quest, and reset
 * withdraws it. writeTo and readProgress save and restore the done flag, plus progress for types 1
 * and 2.
 */
package unnamed;

import app.GameCanvas;
import app.GameManager;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/*
 * 任务步骤, 按 type 分为四种
 */
public final class QuestStep extends MenuItem {
	public byte type;
	private Quest owner;
	private short progress;
	private short targetValue;
	private short requiredCount;
	private boolean done;
	private Collectible subTask;
	private short targetId;

	public QuestStep(Quest owner) {
		this.owner = owner;
		this.flags = 1;
	}

	public final void readFrom(DataInputStream in) throws IOException {
		this.type = in.readByte();

		switch(this.type) {
		case 1:
			this.targetValue = in.readShort();
			this.requiredCount = in.readShort();
			this.label = ItemRegistry.getItem(this.targetValue).name;
			this.logProgress();
			break;
		case 2:
			this.targetValue = in.readShort();
			this.requiredCount = in.readShort();
			this.label = GameManager.heroLib.getName(this.targetValue);
			this.logProgress();
			break;
		case 3:
			this.icon = 3;
			this.label = in.readUTF();
			// This second string is read only to advance the stream; its value is not kept.
			in.readUTF();
			this.targetId = in.readShort();
			this.targetValue = in.readShort();
			break;
		case 4:
			this.label = in.readUTF();
			this.subTask = new Collectible(this, true);
			this.subTask.visible = false;
			this.subTask.mapId = in.readShort();
			this.subTask.getArea().setBounds(in.readShort(), in.readShort(), in.readShort(), in.readShort());
			this.subTask.scriptId = in.readShort();
		}

	}

	/**
	 * readProgress must read the same layout: a boolean, then a short only for types 1 and 2.
	 * readFrom must run first so that type is known.
	 */
	public final void writeTo(DataOutputStream out) throws IOException {
		out.writeBoolean(this.done);
		switch(this.type) {
		case 1:
		case 2:
			out.writeShort(this.progress);
			break;
		}

	}

	public final void readProgress(DataInputStream in) throws IOException {
		this.done = in.readBoolean();
		switch(this.type) {
		case 1:
		case 2:
			this.progress = in.readShort();
			this.logProgress();
			break;
		}

	}

	public final void onAction(Object data) {
		if (this.done) {
			return;
		}

		switch(this.type) {
		case 1:
			// Data is text such as "12|3": mob id 12 adds 3 to progress when it matches
			// targetValue. Integer.parseInt throws on a malformed part.
			String[] parts = GameUtils.splitString(data.toString(), '|');
			int mobId = Integer.parseInt(parts[0]);
			if (mobId == this.targetValue) {
				this.progress = (short) (this.progress + Integer.parseInt(parts[1]));
			}

			if (this.progress >= this.requiredCount) {
				this.done = true;
				this.owner.checkComplete();
			}

			this.logProgress();
			break;
		case 2:
			int[] ids = (int[]) data;

			// Each matching entry adds one, so a duplicate id in the array counts more than once.
			for (int i = 0; i < ids.length; i++) {
				if (this.targetValue == ids[i]) {
					this.progress = (short) (this.progress + 1);
				}
			}

			if (this.progress >= this.requiredCount) {
				this.done = true;
				this.owner.checkComplete();
			}

			this.logProgress();
			break;
		case 3:
			this.done = true;
			this.owner.checkComplete();
			((Inventory) GameCanvas.sceneManager.findEntity(this.targetId)).removeItem(this);
			GameCanvas.sceneManager.showMessage(this.targetValue, "miss");
			break;
		case 4:
			this.done = true;
			GameCanvas.sceneManager.removeEvent(this.subTask);
			this.owner.checkComplete();
		}

	}

	public final boolean isDone() {
		return this.done;
	}

	/**
	 * Clears progress and removes a type 3 step from its Inventory, or a type 4 event from the
	 * scene, so that activate can expose it again.
	 */
	public final void reset() {
		this.done = false;
		this.progress = 0;
		switch(this.type) {
		case 3:
			((Inventory) GameCanvas.sceneManager.findEntity(this.targetId)).removeItem(this);
			break;
		case 4:
			GameCanvas.sceneManager.removeEvent(this.subTask);
		}

	}

	public final void activate() {
		if (this.done) {
			return;
		}

		switch(this.type) {
		case 3:
			((Inventory) GameCanvas.sceneManager.findEntity(this.targetId)).addItem(this);
			break;
		case 4:
			GameCanvas.sceneManager.addEvent(this.subTask);
		}

	}

	private final void logProgress() {
		StringBuffer sb = new StringBuffer();
		sb.append(this.label);
		sb.append("(");
		sb.append(this.progress);
		sb.append("/");
		sb.append(this.requiredCount);
		sb.append(")");
	}
}

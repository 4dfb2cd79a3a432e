/*
 * Keeps two ordered lists of game entities, party actors and followers, and saves them as entity
 * ids. getMembers maps the actors to their stats for menus and experience. load rebuilds both
 * lists by looking the ids up through the scene manager, so those entities must already exist
 * there when load runs. Actor order matters: attachPlayer puts the player first, and clearActors
 * relies on that.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import app.GameCanvas;

/**
 * 队伍：主角与加入的角色（GameManager.party），以及跟随主角的角色。随存档保存。
 */
public final class QuestManager {
    private final CharacterList actors = new CharacterList();
    private final CharacterList followers = new CharacterList();

    public final void reset() {
        this.actors.clear();
        this.followers.clear();
    }

    /** 主角为队伍的第一人。 */
    public final void attachPlayer(GameEntity player) {
        // Removing the player first avoids a second copy; the other actors keep their relative
        // order behind the player.
        this.actors.remove(player);
        CharacterList others = new CharacterList();
        for (int i = 0; i < this.actors.size(); ++i) {
            others.add(this.actors.get(i));
        }
        this.actors.clear();
        this.actors.add(player);
        for (int i = 0; i < others.size(); ++i) {
            this.actors.add(others.get(i));
        }
    }

    public final void addActor(GameEntity entity) {
        if (!this.actors.contains(entity)) {
            this.actors.add(entity);
        }
    }

    public final void removeActor(GameEntity entity) {
        this.actors.remove(entity);
    }

    /** 只留下主角。 */
    public final void clearActors() {
        // Keeps index 0, which is the player once attachPlayer has run.
        while (this.actors.size() > 1) {
            this.actors.removeAt(1);
        }
    }

    public final void addFollower(GameEntity entity) {
        if (!this.followers.contains(entity)) {
            this.followers.add(entity);
        }
    }

    public final void removeFollower(GameEntity entity) {
        this.followers.remove(entity);
    }

    public final int getCount() {
        return this.actors.size();
    }

    /** 队员的属性。 */
    public final Gear[] getMembers() {
        Gear[] gears = new Gear[this.actors.size()];
        for (int i = 0; i < gears.length; ++i) {
            // Builds a new array on each call, taking stats from each actor's getStats.
            gears[i] = ((GameEntity) this.actors.get(i)).getStats();
        }
        return gears;
    }

    /** 队员各得 amount 点经验。 */
    public final void giveExp(int amount, boolean fromQuest) {
        Gear[] gears = getMembers();
        for (int i = 0; i < gears.length; ++i) {
            // Each member gets the full amount, not a share of it.
            gears[i].addExp(amount);
        }
    }

    public final void save(DataOutputStream out) throws IOException {
        writeIds(out, this.actors);
        writeIds(out, this.followers);
    }

    private static void writeIds(DataOutputStream out, CharacterList list) throws IOException {
        // The count is stored in one byte and readByte is signed, so a list must hold 127 entries
        // or fewer to reload.
        out.writeByte(list.size());
        for (int i = 0; i < list.size(); ++i) {
            out.writeShort(((GameEntity) list.get(i)).getId());
        }
    }

    public final void load(DataInputStream in) throws IOException {
        // Clears both lists so loading replaces them rather than appending.
        reset();
        readIds(in, this.actors);
        readIds(in, this.followers);
    }

    private static void readIds(DataInputStream in, CharacterList list) throws IOException {
        int count = in.readByte();
        for (int i = 0; i < count; ++i) {
            list.add(GameCanvas.sceneManager.findEntity(in.readShort()));
        }
    }
}

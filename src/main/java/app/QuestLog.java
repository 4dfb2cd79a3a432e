/*
 * Holds the quest table read from a binary resource and tracks two lists of quests: a selection
 * that save and load iterate, and an active list that receives item and event notifications. load
 * builds every Quest from the stream in a fixed field order. saveState writes each selected quest
 * with non-zero state, and loadState reads the same layout back, re-selecting each quest through
 * findEntry. Restoring a quest in state 1 also touches its NPC entity in the scene manager.
 */
package app;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import unnamed.ColoredText;
import unnamed.GameUtils;
import unnamed.Inventory;
import unnamed.Item;
import unnamed.ItemRegistry;
import unnamed.MenuItem;
import unnamed.Quest;
import unnamed.QuestStep;
import unnamed.ResourcePack;

public final class QuestLog extends ResourcePack {

    private final Vector activeEntries;
    private final Vector selectedEntries;
    private Quest[] entries;

    QuestLog() {
        this.activeEntries = new Vector();
        this.selectedEntries = new Vector();
    }

    public final Quest[] getEntries() {
        return this.entries;
    }

    /**
     * The resource begins with a short quest count. Each quest then holds its id and label, shorts
     * and a UTF progress text as read below, a byte-counted list of reward item ids and a
     * byte-counted list of objectives, each read by QuestStep. These are followed by a fail effect
     * short, a byte-counted list of required ids, and one short that is read and dropped. Counts
     * are signed bytes, so zero or a negative value leaves that array null. Any IOException yields
     * null instead of a log.
     */
    public static QuestLog load(String resourcePath) {
        try {
            QuestLog log = new QuestLog();
            DataInputStream in = GameUtils.toDataInput(GameUtils.readResourceBytes(resourcePath, false));
            log.entries = new Quest[in.readShort()];
            for (int i = 0; i < log.entries.length; i++) {
                log.entries[i] = new Quest();
                Quest entry = log.entries[i];
                entry.questId = in.readShort();
                entry.label = in.readUTF();
                entry.missEffectId = in.readShort();
                entry.npcId = in.readShort();
                entry.endpointId = in.readShort();
                entry.rewardQuestId = in.readShort();
                entry.progress = new ColoredText(in.readUTF());
                entry.rewardGold = in.readShort();
                entry.index = in.readShort();
                entry.rewardExp = in.readShort();
                int rewardItemCount = in.readByte();
                if (rewardItemCount > 0) {
                    entry.rewardItems = new Item[rewardItemCount];
                    for (int j = 0; j < rewardItemCount; j++) {
                        entry.rewardItems[j] = ItemRegistry.getItem(in.readShort());
                    }
                }
                int objectiveCount = in.readByte();
                if (objectiveCount > 0) {
                    entry.objectives = new QuestStep[objectiveCount];
                    for (int j = 0; j < objectiveCount; j++) {
                        QuestStep step = new QuestStep(entry);
                        step.readFrom(in);
                        entry.objectives[j] = step;
                    }
                }
                entry.failEffectId = in.readShort();
                int requiredCount = in.readByte();
                if (requiredCount > 0) {
                    entry.requiredIds = new short[requiredCount];
                    for (int j = 0; j < requiredCount; j++) {
                        entry.requiredIds[j] = in.readShort();
                    }
                }
                in.readShort();
            }
            in.close();
            return log;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Linear search by quest id; returns null if none matches. With addToSelection, the match is
     * appended to the selection on every call, so two calls with true for one id list it twice and
     * saveState writes it twice.
     */
    public final Quest findEntry(int questId, boolean addToSelection) {
        for (int i = 0; i < this.entries.length; i++) {
            if (this.entries[i].questId == questId) {
                if (addToSelection) {
                    this.selectedEntries.addElement(this.entries[i]);
                }
                return this.entries[i];
            }
        }
        return null;
    }

    public final void clearSelection() {
        this.selectedEntries.removeAllElements();
        this.activeEntries.removeAllElements();
    }

    /**
     * Two passes over the selection: the first counts entries with non-zero state so the count can
     * precede the records, and the second writes them. Example: selected quests in states 0, 1 and
     * 2 give a count of 2, then id and state for the state-1 quest, then id, state and each
     * objective's progress for the state-2 quest.
     */
    public final void saveState(DataOutputStream out) throws IOException {
        Quest entry;
        int updatedCount = 0;
        for (int i = 0; i < this.selectedEntries.size(); i++) {
            entry = (Quest) this.selectedEntries.elementAt(i);
            if (entry.state != 0) {
                updatedCount++;
            }
        }
        out.writeShort(updatedCount);
        for (int i = 0; i < this.selectedEntries.size(); i++) {
            entry = (Quest) this.selectedEntries.elementAt(i);
            if (entry.state != 0) {
                out.writeShort(entry.questId);
                out.writeByte(entry.state);
                switch (entry.state) {
                    case 2:
                    case 3:
                        for (int j = 0; j < entry.objectives.length; j++) {
                            entry.objectives[j].writeTo(out);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Mirror of saveState; the selection is rebuilt from the stream because findEntry(id, true)
     * re-adds each quest.
     */
    public final void loadState(DataInputStream in) throws IOException {
        short entryCount = in.readShort();
        this.selectedEntries.removeAllElements();
        for (int i = 0; i < entryCount; i++) {
            Quest entry = findEntry(in.readShort(), true);
            byte state = in.readByte();
            switch (state) {
                case 1:
                    // State 1: the quest's NPC is set to state 2, and if that NPC's inventory does
                    // not already hold this quest, the quest's state is set to 0 before start
                    // runs; the saved state is restored afterwards.
                    GameCanvas.sceneManager.findEntity(entry.npcId).setState((byte) 2);
                    boolean hasEntry = false;
                    for (int j = 0; j < ((Inventory) GameCanvas.sceneManager.findEntity(entry.npcId)).getItems().size(); j++) {
                        MenuItem item = (MenuItem) ((Inventory) GameCanvas.sceneManager.findEntity(entry.npcId)).getItems().elementAt(j);
                        if (item.equals(entry)) {
                            hasEntry = true;
                            break;
                        }
                    }
                    if (!hasEntry) {
                        entry.state = 0;
                    }
                    entry.start();
                    entry.state = state;
                    break;
                case 2:
                case 3:
                    entry.state = state;
                    // Objective progress must be read in the same order saveState wrote it, before
                    // submit is called.
                    for (int j = 0; j < entry.objectives.length; j++) {
                        entry.objectives[j].readProgress(in);
                    }
                    entry.submit();
                    continue;
                // State 4 only restores the state; any other value leaves the quest selected with
                // its current state.
                case 4:
                    entry.state = state;
            }
        }
    }

    /**
     * Null is ignored; the vector does not check for duplicates, and removeActive removes only the
     * first match.
     */
    public final void addActive(Quest entry) {
        if (entry != null) {
            this.activeEntries.addElement(entry);
        }
    }

    public final void removeActive(Quest entry) {
        if (entry != null) {
            this.activeEntries.removeElement(entry);
        }
    }

    /**
     * Items of type 16 are not stored. They become a key of the id and count joined by a bar, such
     * as 12|3 for id 12 and count 3, which is passed to every active quest. Any other item goes to
     * the shared item library.
     */
    public final void notifyEvent(int itemId, int count) {
        Item item = ItemRegistry.getItem(itemId);
        if (item.getType() == 16) {
            String key = new StringBuffer().append(itemId).append("|").append(count).toString();
            for (int i = 0; i < this.activeEntries.size(); i++) {
                ((Quest) this.activeEntries.elementAt(i)).onEvent(key);
            }
            return;
        }
        GameManager.itemLib.addItem(itemId, count);
    }

    /**
     * Forwards the whole id array to every active quest in list order.
     */
    public final void notifyEvents(int[] itemIds) {
        for (int i = 0; i < this.activeEntries.size(); i++) {
            ((Quest) this.activeEntries.elementAt(i)).onEvent(itemIds);
        }
    }
}

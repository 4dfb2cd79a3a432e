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
        if (this.entries == null) {
            return null;
        }
        return this.entries;
    }

    public static QuestLog load(String resourcePath) {
        try {
            QuestLog log = new QuestLog();
            DataInputStream in = GameUtils.toDataInput(GameUtils.readResourceBytes(resourcePath, false));
            log.entries = new Quest[in.readShort()];
            for (int i = 0; i < log.entries.length; i++) {
                log.entries[i] = new Quest();
                Quest entry = log.entries[i];
                DataInputStream stream = in;
                Quest entry2 = entry;
                entry.questId = stream.readShort();
                entry2.label = stream.readUTF();
                entry2.missEffectId = stream.readShort();
                entry2.npcId = stream.readShort();
                entry2.endpointId = stream.readShort();
                entry2.rewardQuestId = stream.readShort();
                entry2.progress = new ColoredText(stream.readUTF());
                entry2.rewardGold = stream.readShort();
                entry2.index = stream.readShort();
                entry2.rewardItemId = stream.readShort();
                int rewardItemCount = stream.readByte();
                if (rewardItemCount > 0) {
                    entry2.rewardItems = new Item[rewardItemCount];
                    for (int i2 = 0; i2 < rewardItemCount; i2++) {
                        entry2.rewardItems[i2] = ItemRegistry.getItem(stream.readShort());
                    }
                }
                int objectiveCount = stream.readByte();
                if (objectiveCount > 0) {
                    entry2.objectives = new QuestStep[objectiveCount];
                    for (int i3 = 0; i3 < objectiveCount; i3++) {
                        QuestStep step = new QuestStep(entry2);
                        step.readFrom(stream);
                        entry2.objectives[i3] = step;
                    }
                }
                entry2.failEffectId = stream.readShort();
                int requiredCount = stream.readByte();
                if (requiredCount > 0) {
                    entry2.requiredIds = new short[requiredCount];
                    for (int i4 = 0; i4 < requiredCount; i4++) {
                        entry2.requiredIds[i4] = stream.readShort();
                    }
                }
                stream.readShort();
            }
            in.close();
            return log;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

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
        for (int i2 = 0; i2 < this.selectedEntries.size(); i2++) {
            entry = (Quest) this.selectedEntries.elementAt(i2);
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

    public final void loadState(DataInputStream in) throws IOException {
        short entryCount = in.readShort();
        this.selectedEntries.removeAllElements();
        for (int i = 0; i < entryCount; i++) {
            Quest entry = findEntry(in.readShort(), true);
            byte state = in.readByte();
            switch (state) {
                case 1:
                    GameCanvas.sceneManager.findPlayer(entry.npcId).setState((byte) 2);
                    boolean hasEntry = false;
                    for (int i2 = 0; i2 < ((Inventory) GameCanvas.sceneManager.findPlayer(entry.npcId)).getItems().size(); i2++) {
                        MenuItem item = (MenuItem) ((Inventory) GameCanvas.sceneManager.findPlayer(entry.npcId)).getItems().elementAt(i2);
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
                    for (int i3 = 0; i3 < entry.objectives.length; i3++) {
                        entry.objectives[i3].readProgress(in);
                    }
                    entry.submit();
                    continue;
                case 4:
                    entry.state = state;
            }
        }
    }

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

    public final void notifyEvent(int itemId, int itemType) {
        Item item = ItemRegistry.getItem(itemId);
        if (item.getType() == 16) {
            String key = new StringBuffer().append(itemId).append("|").append(itemType).toString();
            for (int i = 0; i < this.activeEntries.size(); i++) {
                ((Quest) this.activeEntries.elementAt(i)).onEvent(key);
            }
            return;
        }
        GameManager.itemLib.addItem(itemId, itemType);
    }

    public final void notifyEvents(int[] itemIds) {
        for (int i = 0; i < this.activeEntries.size(); i++) {
            ((Quest) this.activeEntries.elementAt(i)).onEvent(itemIds);
        }
    }
}

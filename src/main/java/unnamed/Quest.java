/*
 * A quest entry shown as a MenuItem. Its state moves from 0 to 1 in start, then to 2, or stays 3,
 * in submit, reaches 3 in checkComplete once every objective is done, and becomes 4 in finish;
 * abandon sets it back to 0. Each step sets the menu icon and moves the quest into or out of the
 * inventories and overlay markers of the NPC given by npcId and the one given by endpointId.
 * submit adds it to GameManager.questLog's active list, and removeObjectives takes it off.
 * onAction dispatches on state, and onEvent forwards events to objectives of type 1 or 2.
 */
package unnamed;

import app.GameCanvas;
import app.GameManager;

public final class Quest extends MenuItem
{
    public short questId;//任务Id
    public byte state;//任务状态
    public short missEffectId;//进行时的效果Id
    public short failEffectId;//完成后的效果Id
    public short rewardQuestId;//完成后触发的子任务Id
    public short npcId;//持有该任务的Npc的Id
    public short endpointId;//任务状态转为3后，持有该任务的Npc的Id
    public short rewardGold;//奖励的金钱
    public short rewardExp;//奖励的道具Id
    public short index;
    public short[] requiredIds;
    public QuestStep[] objectives;//任务步骤
    public ColoredText progress;
    public Item[] rewardItems;

    //提交任务
    public final void submit()
    {
        // With no objectives the quest is complete at once: state 3 and icon 1, with no questLog
        // or NPC changes.
        if(objectives == null)
        {
            state = 3;
            icon = 1;
            return;
        }
        icon = 4;
        for(int i = 0; i < objectives.length; i++)
            objectives[i].activate();
        GameManager.questLog.addActive(this);
        if(npcId > 0)
        {
            ((Inventory)GameCanvas.sceneManager.findEntity(npcId)).removeItem(this);
            GameCanvas.sceneManager.findEntity(npcId).overlayIndex = -1;
        }
        if(endpointId > 0)
        {
            ((Inventory)GameCanvas.sceneManager.findEntity(endpointId)).addItem(this);
            GameCanvas.sceneManager.findEntity(endpointId).overlayIndex = 4;
        }
        // A quest already in state 3 keeps it and marks the endpoint NPC with overlay 1.
        if(state == 3)
        {
            icon = 1;
            GameCanvas.sceneManager.findEntity(endpointId).overlayIndex = 1;
        }
        else
        {
            // The miss message shows only on the first submit, because state is 2 afterwards.
            if(missEffectId > 0 && state != 2)
                GameCanvas.sceneManager.showMessage(missEffectId, "miss");
            state = 2;
        }
    }

    @Override
    public final void onAction(Object a)
    {
        switch(state)
        {
            case 0:
                break;
            case 1:
                submit();
                // When no miss effect is set, an InventoryPanel for this quest opens over the top
                // scene instead.
                if(missEffectId <= 0)
                {
                    InventoryPanel m = new InventoryPanel(this);
                    m.open(GameCanvas.sceneManager.getTopScene());
                }
                break;
            case 2:
                break;
            case 3:
                finish();
                break;
            case 4:
                break;
        }
    }

    @Override
    public final void paint(OffsetGraphics g, int x, int y) {
        super.paint(g, x, y);
    }

    /*
     * 开始任务
    */
    public final void start()
    {
        // Only a quest in state 0 can start, and npcId must name an existing entity.
        if(state != 0)
            return;
        icon = 2;
        state = 1;
        GameCanvas.sceneManager.findEntity(npcId).overlayIndex = 2;
        ((Inventory)GameCanvas.sceneManager.findEntity(npcId)).addItem(this);
    }

    public final void onEvent(Object a)
    {
        if(objectives == null)
            return;
        for(int i = 0;i < objectives.length;i++)
        {
            // Objectives of any other type ignore the event.
            switch(objectives[i].type) {
                case 1:
                case 2:
                    objectives[i].onAction(a);
                break;
            }
        }
    }

    /*
     * 放弃任务
    */
    public final void abandon()
    {
        state = 0;
        System.out.println("\u653e\u5f03\u4efb\u52a1\uff01");
        removeObjectives();
    }

    public final void finish()
    {
        state = 4;
        removeObjectives();
        if(rewardGold > 0)
            Config.coins += rewardGold;
        if(rewardExp > 0)
            GameManager.party.giveExp(rewardExp,true);
        if(rewardItems != null)
        {
            for(int i = 0; i < rewardItems.length; i++)
            {
                // Each reward item is reported to questLog as an event with count 1 and is not
                // added to an inventory here.
                GameManager.questLog.notifyEvent(rewardItems[i].id,1);
            }
        }
        if(rewardQuestId > 0)
            GameManager.questLog.findEntry(rewardQuestId,true).start();
        if(failEffectId > 0)
            GameCanvas.sceneManager.showMessage(failEffectId,"miss");
        // index is 1-based: index 1 counts into questCompletion[0].
        GameManager.questCompletion[index - 1]++;
    }

    public final void checkComplete()
    {
        int done = 0;
        // objectives must not be null here. With 3 objectives all done, done reaches 3 and the
        // quest turns to state 3.
        for(int i = 0; i < objectives.length; i++)
            if(objectives[i].isDone()) done++;
        if(done >= objectives.length)
        {
            state = 3;
            icon = 1;
            GameCanvas.sceneManager.findEntity(endpointId).overlayIndex = 1;
        }
    }

    private final void removeObjectives()
    {
        if(objectives != null)
        {
            for (int i = 0; i < objectives.length; i++)
                objectives[i].reset();
        }
        GameManager.questLog.removeActive(this);
        if(endpointId > 0)
        {
            ((Inventory) GameCanvas.sceneManager.findEntity(endpointId)).removeItem(this);
            GameCanvas.sceneManager.findEntity(endpointId).overlayIndex = -1;
        }
    }
}

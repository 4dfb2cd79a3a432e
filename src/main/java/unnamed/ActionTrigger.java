/*
 * Callback whose onComplete calls ScriptScreen.resetWait on its owner with false and 0.
 */
package unnamed;

final class ActionTrigger implements Callback {

	private final ScriptScreen owner;

	ActionTrigger(ScriptScreen owner) {
		this.owner = owner;
	}

	public final void onComplete() {
		ScriptScreen.resetWait(this.owner, false, 0);
	}

}

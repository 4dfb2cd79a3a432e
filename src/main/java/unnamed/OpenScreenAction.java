/*
 * A menu item that, when chosen, builds a Stage for its stored screen id and opens it over the
 * current top scene.
 */
package unnamed;

import app.GameCanvas;

final class OpenScreenAction extends MenuItem {
   private final int screenId;

   OpenScreenAction(String label, int screenId) {
      super(label);
      this.screenId = screenId;
   }

   public final void onAction(Object actionObject) {
      Stage stage = new Stage(this.screenId);
      stage.open(GameCanvas.sceneManager.getTopScene());
   }
}

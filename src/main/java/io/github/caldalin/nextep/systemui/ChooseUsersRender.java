/*
 * Stores seven values at construction and, when run as an Action, passes them in a fixed order to
 * WorkbenchToolsController.updateChipStylesAlias, then returns the unit value.
 */
package io.github.caldalin.nextep.systemui;

import java.util.List;
import java.util.Map;

import unnamed.Action;
import unnamed.DescriptorBase;
import unnamed.ReferenceOwners;
import unnamed.UnitValue;

public final class ChooseUsersRender extends DescriptorBase implements Action {

    @Override
    public final Object invoke() {
        render();
        // Returns the shared UnitValue instance because invoke must yield an Object even though
        // render produces nothing.
        return UnitValue.INSTANCE;
    }

    public final void render() {
        WorkbenchToolsController.updateChipStylesAlias(val$users, val$chips, val$label, val$appearance, val$controller, val$selected, val$index);
    }

public final List val$users;

public final Map val$chips;

public final String val$label;

public final WorkbenchAppearance val$appearance;

public final WorkbenchToolsController val$controller;

public final Integer val$selected;

public final int val$index;

public ChooseUsersRender(List list, Map map, String str, WorkbenchAppearance workbenchAppearance, WorkbenchToolsController workbenchToolsController, Integer num, int i) {
    // Arity 0 means invoke takes no arguments; the signature string lists the same seven parameter
    // types in the order the fields are passed.
    super(0, ReferenceOwners.LocalScope.class, "render", "chooseUsers$lambda$149$render(Ljava/util/List;Ljava/util/Map;Ljava/lang/String;Lio/github/caldalin/nextep/systemui/WorkbenchAppearance;Lio/github/caldalin/nextep/systemui/WorkbenchToolsController;Ljava/lang/Integer;I)V", 0);
    this.val$users = list;
    this.val$chips = map;
    this.val$label = str;
    this.val$appearance = workbenchAppearance;
    this.val$controller = workbenchToolsController;
    this.val$selected = num;
    this.val$index = i;
}
}

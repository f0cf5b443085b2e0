package alderix.sw.mines.view;

import alderix.sw.mines.controller.Controller;

import java.util.List;

/**
 * The window that asks a winner's name, as the controller sees it.
 */
public interface ISelectNameView {

    void setController(Controller c);

    void startView();

    void hideView();

    String getSelectedName();

    void setSavedNameSet(List<String> names);

    void setVersion(String version);

    void disableNimbus(boolean disableNimbus);
}

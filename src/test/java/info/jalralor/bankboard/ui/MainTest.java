/*
 * Opens the main window in a new Stage on the FX thread and walks through it against the board
 * process. It checks the tab titles and that the first tab starts disabled, runs the search and
 * then the synchronization, and checks the board count after each. It then selects the first board
 * and checks that the network tab is enabled and shows that board's address.
 */
package info.jalralor.bankboard.ui;

import static info.jalralor.TestSupport.button;
import static info.jalralor.TestSupport.click;
import static info.jalralor.TestSupport.fx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import info.jalralor.TestSupport;

import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.Parent;
import javafx.scene.control.ListView;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

@ExtendWith(TestSupport.class)
class MainTest {
    @Test
    void mainWindowFindsBoardsAndShowsTheSelectedOne() throws Exception {
        // start must run on the FX thread; only the root comes back, and the later lookups are
        // made from it.
        Parent root = fx(() -> {
            Stage stage = new Stage();
            new Main().start(stage);
            return stage.getScene().getRoot();
        });
        // The board list is searched only inside the left region of the BorderPane, so a list view
        // elsewhere in the window is not picked up.
        ListView<?> boards = (ListView<?>) ((BorderPane) root).getLeft().lookup(".list-view");
        TabPane tabs = (TabPane) root.lookup(".tab-pane");
        assertEquals(List.of("Курсы обмена", "Бегущая строка", "Сетевые настройки", "Яркость", "Дата и время",
                "Отображение информации", "Конфигурация сервера", "О программе"),
                tabs.getTabs().stream().map(Tab::getText).collect(Collectors.toList()));
        // With no board selected, the first tab stays disabled.
        assertTrue(tabs.getTabs().get(0).isDisable());

        click(button(root, "Поиск"));
        assertEquals(2, boards.getItems().size());
        click(button(root, "Синхронизация"));
        // Synchronizing boards that are already listed leaves the count at 2 rather than adding
        // them again.
        assertEquals(2, boards.getItems().size());

        // The selection runs on the FX thread, and listeners run during select, so the tab state
        // can be read right after.
        fx(() -> {
            boards.getSelectionModel().select(0);
            return null;
        });
        assertFalse(tabs.getTabs().get(2).isDisable());
        TextField address = (TextField) tabs.getTabs().get(2).getContent().lookup("#addressField");
        assertEquals("127.0.0.2", address.getText());
    }
}

package info.jalralor.board.ui;

import javafx.scene.layout.Pane;

/**
 * A loaded FXML view: its controller and its root pane.
 */
public class Form<T> {
	private final T controller;
	private final Pane root;

	public Form(T controller, Pane root) {
		this.controller = controller;
		this.root = root;
	}

	public T getController() {
		return controller;
	}

	public Pane getRoot() {
		return root;
	}
}

// Stand-in for the host platform's class com.cyrarix.mig.html.layout.LayoutComponent: a screen part built from its configuration.
package com.cyrarix.mig.html.layout;

import com.cyrarix.basic.Logger;
import com.cyrarix.basic.config.InstantiationContext;
import com.cyrarix.basic.config.annotation.Name;
import com.cyrarix.layout.ResPrefix;
import com.cyrarix.tool.boundsec.BoundCommandGroup;
import com.cyrarix.tool.boundsec.BoundObject;
import com.cyrarix.tool.boundsec.CommandHandler;
import com.cyrarix.tool.boundsec.CommandHandlerFactory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * A part of a screen, built from its {@link Config}. It shows a model, offers commands (registered
 * through {@link #registerCommands()} on first use) and sends model events to its slaves.
 */
public abstract class LayoutComponent {

	/**
	 * Configuration of a component.
	 */
	public interface Config {

		/** The name of the component. */
		@Name("name")
		String getName();

		/** Resource prefix of the labels; the class name when not set. */
		String getResPrefix();

		/** The JSP page rendering the component. */
		String getPage();
	}

	/** Type of {@link #fireModelEvent(Object, int)}: a master selected a model for its slaves. */
	public static final int MODEL_SELECTED = 0;

	/** Prefix of the labels of this component. */
	protected ResPrefix resPrefix;

	private final Config config;

	private LayoutContainer parent;

	private Object model;

	private boolean visible = true;

	private boolean invalid;

	private boolean buttonsInvalid;

	private Map<String, CommandHandler> commands;

	private final List<String> buttons = new ArrayList<>();

	private final List<LayoutComponent> slaves = new ArrayList<>();

	/**
	 * Creates the component from its configuration.
	 */
	public LayoutComponent(InstantiationContext aContext, Config aConfig) {
		config = aConfig;
		String thePrefix = aConfig.getResPrefix();
		resPrefix = ResPrefix.legacyString(thePrefix != null ? thePrefix : getClass().getName());
	}

	/**
	 * The configuration of this component.
	 */
	public Config getConfig() {
		return config;
	}

	/**
	 * The configured name.
	 */
	public String getName() {
		return config.getName();
	}

	/**
	 * The prefix of the labels of this component.
	 */
	public ResPrefix getResPrefix() {
		return resPrefix;
	}

	/**
	 * The configured JSP page.
	 */
	public String getPage() {
		return config.getPage();
	}

	/**
	 * The model shown.
	 */
	public Object getModel() {
		return model;
	}

	/**
	 * Shows the given model.
	 */
	public void setModel(Object aModel) {
		if (!Objects.equals(model, aModel)) {
			model = aModel;
			invalidate();
		}
	}

	/**
	 * Whether this component supports the given model.
	 */
	protected boolean supportsInternalModel(Object aModel) {
		return true;
	}

	/**
	 * The container this component is placed in, <code>null</code> at the top.
	 */
	public LayoutContainer getParent() {
		return parent;
	}

	void setParent(LayoutContainer aParent) {
		parent = aParent;
	}

	/**
	 * The top container of the layout this component is placed in.
	 */
	public LayoutContainer getMainLayout() {
		LayoutComponent theTop = this;
		while (theTop.getParent() != null) {
			theTop = theTop.getParent();
		}
		return (theTop instanceof LayoutContainer) ? (LayoutContainer) theTop : null;
	}

	/**
	 * Whether this component is shown.
	 */
	public boolean isVisible() {
		return visible;
	}

	/**
	 * Shows or hides this component; {@link #becomingInvisible()} is called when it is hidden.
	 */
	public void setVisible(boolean isVisible) {
		boolean wasVisible = visible;
		visible = isVisible;
		if (wasVisible && !isVisible) {
			becomingInvisible();
		}
	}

	/**
	 * Called when the component is hidden.
	 */
	protected void becomingInvisible() {
		// Hook for subclasses.
	}

	/**
	 * Marks this component for rendering again.
	 */
	public void invalidate() {
		invalid = true;
	}

	/**
	 * Marks the buttons for rendering again.
	 */
	public void invalidateButtons() {
		buttonsInvalid = true;
	}

	/**
	 * Whether this component or its buttons must be rendered again; resets the marks.
	 */
	public boolean validate() {
		boolean theResult = invalid || buttonsInvalid;
		invalid = buttonsInvalid = false;
		return theResult;
	}

	/**
	 * Whether the current user may run commands of the given group on the given object. The
	 * stand-in knows no access rights of its own.
	 */
	public boolean allow(BoundCommandGroup aGroup, BoundObject anObject) {
		return true;
	}

	/**
	 * The object access is checked on.
	 */
	public BoundObject getCurrentObject(BoundCommandGroup aGroup) {
		Object theModel = getModel();
		return (theModel instanceof BoundObject) ? (BoundObject) theModel : null;
	}

	/**
	 * Registers the commands of this component; called once, on first access to the commands.
	 */
	protected void registerCommands() {
		// Hook for subclasses.
	}

	/**
	 * The command registered under the given id, <code>null</code> if there is none.
	 */
	public CommandHandler getCommand(String anId) {
		return commands().get(anId);
	}

	/**
	 * The commands shown as buttons, in the order registered.
	 */
	public List<CommandHandler> getButtons() {
		List<CommandHandler> theResult = new ArrayList<>();
		for (String theId : buttons) {
			theResult.add(commands().get(theId));
		}
		return theResult;
	}

	private Map<String, CommandHandler> commands() {
		if (commands == null) {
			commands = new LinkedHashMap<>();
			registerCommands();
		}
		return commands;
	}

	/**
	 * Registers the handler of the given id from the {@link CommandHandlerFactory} as a button.
	 */
	protected void registerCommandHandler(String anId) {
		if (anId == null) {
			return;
		}
		CommandHandler theHandler = CommandHandlerFactory.getInstance().getHandler(anId);
		if (theHandler == null) {
			Logger.warn("No handler found for '" + anId + "'", this);
		} else {
			registerCommandHandler(theHandler, true);
		}
	}

	/**
	 * Registers the given handler under its id.
	 */
	protected void registerCommandHandler(CommandHandler aHandler, boolean asButton) {
		commands().put(aHandler.getID(), aHandler);
		buttons.remove(aHandler.getID());
		if (asButton) {
			buttons.add(aHandler.getID());
		}
	}

	/**
	 * Registers the given handler as a button.
	 */
	protected void registerButtonCommand(CommandHandler aHandler) {
		registerCommandHandler(aHandler, true);
	}

	/**
	 * Removes the command of the given id.
	 */
	protected void unregisterCommand(String anId) {
		commands().remove(anId);
		buttons.remove(anId);
	}

	/**
	 * Makes the given component a slave that receives the models this component selects.
	 */
	public void addSlave(LayoutComponent aSlave) {
		slaves.add(aSlave);
	}

	/**
	 * Sends the given model to the slaves; type {@link #MODEL_SELECTED} reaches
	 * {@link #receiveModelSelectedByMasterEvent(Object, Object)}.
	 */
	public void fireModelEvent(Object aModel, int aType) {
		if (aType == MODEL_SELECTED) {
			for (LayoutComponent theSlave : slaves) {
				theSlave.receiveModelSelectedByMasterEvent(aModel, this);
			}
		}
	}

	/**
	 * Receives a model selected by a master: shows it when supported.
	 */
	protected boolean receiveModelSelectedByMasterEvent(Object aModel, Object aChangedBy) {
		if (!supportsInternalModel(aModel)) {
			return false;
		}
		setModel(aModel);
		return true;
	}

	/**
	 * Tells every component of the layout that the given object was changed; the ones showing
	 * it are rendered again.
	 */
	public void fireModelModifiedEvent(Object aModel, LayoutComponent aChangedBy) {
		LayoutContainer theTop = getMainLayout();
		if (theTop == null) {
			receiveModelModifiedEvent(aModel, aChangedBy);
		} else {
			theTop.receiveModelModifiedEvent(aModel, aChangedBy);
		}
	}

	/**
	 * Receives the change of the given object: renders again if it is the model.
	 */
	protected void receiveModelModifiedEvent(Object aModel, Object aChangedBy) {
		if (Objects.equals(aModel, getModel())) {
			invalidate();
		}
	}
}

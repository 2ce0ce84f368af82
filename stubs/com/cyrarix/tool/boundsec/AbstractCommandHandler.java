// Stand-in for the host platform's class com.cyrarix.tool.boundsec.AbstractCommandHandler: a command handler built from its configuration.
package com.cyrarix.tool.boundsec;

import com.cyrarix.basic.config.InstantiationContext;
import com.cyrarix.basic.util.ResKey;
import com.cyrarix.layout.basic.ThemeImage;
import com.cyrarix.layout.basic.check.CheckScopeProvider;
import com.cyrarix.layout.basic.check.DefaultCheckScope;
import com.cyrarix.mig.html.layout.LayoutComponent;
import com.cyrarix.tool.execution.CombinedExecutabilityRule;
import com.cyrarix.tool.execution.ExecutabilityRule;
import com.cyrarix.tool.execution.ExecutableState;

import java.lang.reflect.Proxy;
import java.util.Map;

/**
 * Command handler whose id, label, image, group and confirmation come from its {@link Config}, and
 * whose executability comes from {@link #createExecutabilityRule()}.
 */
public abstract class AbstractCommandHandler implements CommandHandler {

	private final Config config;

	private ExecutabilityRule rule;

	/**
	 * Creates the handler from its configuration.
	 */
	public AbstractCommandHandler(InstantiationContext aContext, Config aConfig) {
		config = aConfig;
	}

	/**
	 * The given configuration, with the given group where it names none.
	 */
	@SuppressWarnings("unchecked")
	protected static <C extends Config> C copyAndInitIfGroupNull(C aConfig, BoundCommandGroup aGroup) {
		if (aConfig.getGroup() != null || aGroup == null) {
			return aConfig;
		}
		return (C) Proxy.newProxyInstance(aConfig.getClass().getClassLoader(), aConfig.getClass().getInterfaces(),
			(theProxy, theMethod, theArgs) -> "getGroup".equals(theMethod.getName()) ? aGroup.getID()
				: theMethod.invoke(aConfig, theArgs));
	}

	/**
	 * The configuration of this handler.
	 */
	public Config getConfig() {
		return config;
	}

	/**
	 * The rule deciding whether this command is executable; executable always by default.
	 */
	@Deprecated
	public ExecutabilityRule createExecutabilityRule() {
		return CombinedExecutabilityRule.combine();
	}

	@Override
	public ExecutableState isExecutable(LayoutComponent aComponent, Object aModel, Map<String, Object> someValues) {
		if (rule == null) {
			rule = createExecutabilityRule();
		}
		return rule.isExecutable(aComponent, aModel, someValues);
	}

	@Override
	public String[] getAttributeNames() {
		return new String[0];
	}

	@Override
	public Object getTargetModel(LayoutComponent aComponent) {
		return aComponent.getModel();
	}

	@Override
	public BoundObject getBoundObject(LayoutComponent aComponent, Map<String, Object> someValues) {
		Object theModel = getTargetModel(aComponent);
		return (theModel instanceof BoundObject) ? (BoundObject) theModel : null;
	}

	@Override
	public ResKey getResourceKey(LayoutComponent aComponent) {
		String theKey = config.getResourceKey();
		return ResKey.legacy(theKey != null ? theKey : getID());
	}

	@Override
	public ThemeImage getImage(LayoutComponent aComponent) {
		String theImage = config.getImage();
		return theImage == null ? null : new ThemeImage(theImage);
	}

	@Override
	public ThemeImage getNotExecutableImage(LayoutComponent aComponent) {
		return getImage(aComponent);
	}

	@Override
	public String getID() {
		return config.getId();
	}

	@Override
	public BoundCommandGroup getCommandGroup() {
		String theGroup = config.getGroup();
		return theGroup == null ? null : new BoundCommandGroup(theGroup);
	}

	@Override
	public boolean needsConfirm() {
		return config.getConfirm();
	}

	@Override
	public CommandScriptWriter getCommandScriptWriter(LayoutComponent aComponent) {
		return null;
	}

	@Override
	public boolean isConcurrent() {
		return false;
	}

	@Override
	public CheckScopeProvider checkScopeProvider() {
		return theComponent -> new DefaultCheckScope(null, theComponent);
	}
}

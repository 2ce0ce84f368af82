package com.cyrarix.extensions.ewe.layout.progressFlow;

import com.cyrarix.extensions.ewe.layout.progressFlow.rip.RenderInfoProviderFactory;

/**
 * The styles of the configuration section DefaultProgressFlowRenderInfoProvider.
 */
public class DefaultRenderInfoProvider {

	private DefaultRenderInfoProvider() {
	}

	/**
	 * @return The {@link RenderInfoProviderFactory}'s provider for the key "Default".
	 */
	public static RenderInfoProvider getInstance() {
		return RenderInfoProviderFactory.getInstance().getRenderInfoProvider("Default");
	}
}

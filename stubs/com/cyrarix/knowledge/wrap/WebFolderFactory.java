// Stand-in for the host platform's class com.cyrarix.knowledge.wrap.WebFolderFactory: makes folders.
package com.cyrarix.knowledge.wrap;

import com.cyrarix.basic.Configuration;
import com.cyrarix.basic.StringServices;
import com.cyrarix.basic.module.BasicRuntimeModule;
import com.cyrarix.knowledge.service.PersistencyLayer;

import java.util.Collection;
import java.util.List;

/**
 * Makes {@link WebFolder}s of the folder types the configuration allows (key
 * "WebFolderFactory.allowedFolderTypes", comma-separated, default "standardFolder").
 */
public final class WebFolderFactory {

	private static final WebFolderFactory INSTANCE = new WebFolderFactory();

	static {
		WrapperFactory.registerWrapperClass(WebFolder.OBJECT_NAME, WebFolder.class);
	}

	private final List<String> allowedFolderTypes = StringServices.toList(
		Configuration.getConfiguration(WebFolderFactory.class).getValue("allowedFolderTypes", "standardFolder"), ',');

	private WebFolderFactory() {
	}

	public static WebFolderFactory getInstance() {
		return INSTANCE;
	}

	public Collection<String> getAllowedFolderTypes() {
		return allowedFolderTypes;
	}

	/**
	 * Creates a folder of the given allowed type in the current transaction.
	 */
	public WebFolder createWebFolder(String folderType) {
		if (!allowedFolderTypes.contains(folderType)) {
			throw new IllegalArgumentException("Folder type '" + folderType + "' is not allowed.");
		}
		WebFolder folder = (WebFolder) WrapperFactory.getWrapper(PersistencyLayer.getKnowledgeBase().createKnowledgeObject(WebFolder.OBJECT_NAME));
		folder.setValue("folderType", folderType);
		return folder;
	}

	/**
	 * Module of the {@link WebFolderFactory}.
	 */
	public static final class Module extends BasicRuntimeModule<WebFolderFactory> {

		public static final Module INSTANCE = new Module();

		@Override
		public Class<WebFolderFactory> getImplementation() {
			return WebFolderFactory.class;
		}

		@Override
		protected WebFolderFactory newImplementationInstance() {
			return getInstance();
		}
	}
}

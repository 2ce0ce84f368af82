/*
 * Hands out one cached RenderInfoProvider per key through a lazily created singleton. On a cache
 * miss it looks up the configuration named by the key plus a fixed suffix, and the shared default
 * configuration, and builds an InnerRenderInfoProvider: a HashMap filled once at construction with
 * rendering settings. Each setting is taken from the key-specific configuration if that has a
 * value, else from the default configuration, else from a built-in default. Both getInstance and
 * getRenderInfoProvider are synchronized, so concurrent callers get a single factory and a single
 * provider per key.
 */
package com.cyrarix.extensions.ewe.layout.progressFlow.rip;

import com.cyrarix.basic.Configuration;
import com.cyrarix.basic.StringServices;
import com.cyrarix.extensions.ewe.layout.progressFlow.RenderInfoProvider;
import com.cyrarix.mig.util.ColorUtil;

import java.awt.Color;
import java.awt.Font;
import java.util.HashMap;
import java.util.Map;

/**
 *         Factory with cached RenderInfoProvider
 */
public class RenderInfoProviderFactory {

	/**
	 * Requesting this key skips the key-specific lookup, so only the default configuration and the
	 * built-in values apply.
	 */
	private static final String 	DEFAULT_KEY 						= "Default";
	/**
	 * Appended to the key to form the configuration name; for example, key "Foo" looks up
	 * "FooProgressFlowRenderInfoProvider".
	 */
	private static final String 	PROGRESS_FLOW_RENDER_INFO_PROVIDER_SUFFIX = "ProgressFlowRenderInfoProvider";

	/**
	 * The map containing the RenderInfoProvider instances.
	 */
	private Map<Object, RenderInfoProvider> rip;

	/**
	 * The singleton instance.
	 */
	private static RenderInfoProviderFactory singleton;

	/**
	 * Creates a new RenderInfoProviderFactory.
	 */
	private RenderInfoProviderFactory() {
	   // Entries are added on first request and never removed here, so configuration values are
	   // read only once per key.
	   this.rip = new HashMap<>();
	}

	/**
	 * Get the single instance.
	 */
	public synchronized static RenderInfoProviderFactory getInstance() {
		// Checked while holding the class lock, so only one factory is ever created.
		if (singleton == null) {

			singleton = new RenderInfoProviderFactory();

		}
		return singleton;
	}

	/**
	 * Get an instance of RenderInfoProvider
	 */
	public synchronized RenderInfoProvider getRenderInfoProvider(String aKey) {
		RenderInfoProvider theRIP = rip.get(aKey);
		if (theRIP != null) {
			return theRIP;
		}
		// Runs inside this synchronized method, so two threads asking for the same new key cannot
		// build two providers.
		return initRenderInfoProvider(aKey);
	}

	/**
	 * Create the RenderInfoProvider for the given key and cache it.
	 * 
	 * @param aKey the key of the configuration
	 * @return the RenderInfoProvider
	 */
	private RenderInfoProvider initRenderInfoProvider(String aKey) {

		Configuration.IterableConfiguration theConf = DEFAULT_KEY.equals(aKey) ? null : Configuration.getConfigurationByName(aKey + PROGRESS_FLOW_RENDER_INFO_PROVIDER_SUFFIX);

		Configuration.IterableConfiguration theDefaultConf = Configuration.getConfigurationByName("DefaultProgressFlowRenderInfoProvider");

		// The provider copies all values into itself at construction, so later configuration
		// changes do not reach a cached provider.
		RenderInfoProvider theRIP = new InnerRenderInfoProvider(theConf, theDefaultConf);

		rip.put(aKey, theRIP);

		return theRIP;

	}

	/**
	 *         Inner class RenderInfoProvider
	 */
	private class InnerRenderInfoProvider extends HashMap implements RenderInfoProvider {

		//~ Constructors .............................................................................

		/** 
		 * constructor
		 */
		public InnerRenderInfoProvider(
			Configuration.IterableConfiguration aConf,
			Configuration.IterableConfiguration aDefaultConf
		){
			this.initMappings(aConf,aDefaultConf);
		}


		//~ Methods ..................................................................................

		/**
		 * get an element of type float
		 */
		@Override
		public float getAsFloat(Object aKey) {
			// A missing key gives 0, and a present value must be a Number; for example, pHeight
			// holds Float 100 by default, and a configured 12.7 would come back from getAsInt as
			// 12.
			Object theObject = this.get(aKey);
			return (theObject == null) ? 0 : ((Number) theObject).floatValue();
		}

		/**
		 * get an element of type int
		 */
		@Override
		public int getAsInt(Object aKey) {
			Object theObject = this.get(aKey);
			return (theObject == null) ? 0 : ((Number) theObject).intValue();
		}

		private Color getColorConf(
			String aKey,
			Configuration.IterableConfiguration aConf, 
			Configuration.IterableConfiguration aDefaultConf,
			Object aDefault
		){
			// Lookup order shared by every get*Conf method: the key-specific configuration, which
			// is null for the default key, then the default configuration, then the passed
			// built-in default. Only a value found in a configuration is converted, here by
			// ColorUtil.convertThemeColor.
			String theValue = (aConf == null) ? null : aConf.getValue(aKey);
			if(theValue == null){
				theValue = aDefaultConf.getValue(aKey);
			}
			if(theValue == null){
				return (Color)aDefault;
			}

			return ColorUtil.convertThemeColor(theValue);
		}


		private Float getFloatConf(
			String aKey,
			Configuration.IterableConfiguration aConf, 
			Configuration.IterableConfiguration aDefaultConf,
			Object aDefault
		){
			String theValue = (aConf == null) ? null : aConf.getValue(aKey);
			if(theValue == null){
				theValue = aDefaultConf.getValue(aKey);
			}
			if(theValue == null){
				return (Float)aDefault;
			}
			// Float.valueOf throws NumberFormatException for a configured value that is not a
			// number; the same holds for Integer.valueOf in getIntegerConf.
			return Float.valueOf(theValue);
		}


		private Integer getIntegerConf(
			String aKey,
			Configuration.IterableConfiguration aConf, 
			Configuration.IterableConfiguration aDefaultConf,
			Object aDefault
		){
			String theValue = (aConf == null) ? null : aConf.getValue(aKey);
			if(theValue == null){
				theValue = aDefaultConf.getValue(aKey);
			}
			if(theValue == null){
				return (Integer)aDefault;
			}
			return Integer.valueOf(theValue);
		}


		private Font getFontConf(
			String aKey,
			Configuration.IterableConfiguration aConf, 
			Configuration.IterableConfiguration aDefaultConf,
			Object aDefault
		){
			String theValue = (aConf == null) ? null : aConf.getValue(aKey);
			if(theValue == null){
				theValue = aDefaultConf.getValue(aKey);
			}
			if (theValue == null) {
				return (Font)aDefault;
			}

			String[]    theElements = StringServices.toArray(theValue);
			String      theName     = null;

			int theStyle;
			int theSize;
			// Two elements are read as style and size with no font name; otherwise the first three
			// elements are name, style and size. For example, a value that splits into "1" and
			// "22" yields new Font(null, 1, 22), where 1 is Font.BOLD, the same as the built-in
			// pTextFont default.
			if (theElements.length == 2) {
				theStyle = Integer.parseInt(theElements[0]);
				theSize  = Integer.parseInt(theElements[1]);
			} else {
				theName  = theElements[0];
				theStyle = Integer.parseInt(theElements[1]);
				theSize  = Integer.parseInt(theElements[2]);
			}

			return new Font(theName, theStyle, theSize);
		}


		private String getStringConf(
			String aKey,
			Configuration.IterableConfiguration aConf, 
			Configuration.IterableConfiguration aDefaultConf,
			Object aDefault
		){
			String theValue = (aConf == null) ? null : aConf.getValue(aKey);
			if(theValue == null){
				theValue = aDefaultConf.getValue(aKey);
			}
			if(theValue == null){
				return (String)aDefault;
			}
			return theValue;
		}


		/**
		 * init the Mappings Konfigurations and defaults
		 */
		protected void initMappings(
			Configuration.IterableConfiguration aConf,
			Configuration.IterableConfiguration aDefaultConf
		) {
			// Every setting is stored under the same key it is read from, so callers such as
			// SimpleActivityPhaseModelGenerator read, for example, "pColorCompleted" directly from
			// this map.
			this.put("backgroundColor", getColorConf("backgroundColor",aConf,aDefaultConf,Color.WHITE));

			this.put("pHeight",         getFloatConf("pHeight",        aConf,aDefaultConf,Float.valueOf(100F)));
			this.put("pTextIndent",     getFloatConf("pTextIndent",    aConf,aDefaultConf,Float.valueOf(5F)));
			this.put("pStartIndent",    getFloatConf("pStartIndent",   aConf,aDefaultConf,Float.valueOf(0F)));
			this.put("pEndIndent",      getFloatConf("pEndIndent",     aConf,aDefaultConf,Float.valueOf(0F)));
			this.put("pIndent",         getFloatConf("pIndent",        aConf,aDefaultConf,Float.valueOf(25F)));
			this.put("pSeparation",     getFloatConf("pSeparation",    aConf,aDefaultConf,Float.valueOf(5F)));

			// Built-in fonts have no name, only a style and a point size.
			this.put("pTextFont",       getFontConf("pTextFont",       aConf,aDefaultConf,new Font(null, Font.BOLD, 22)));
			this.put("pTextColor",      getColorConf("pTextColor",     aConf,aDefaultConf,Color.BLACK));

			// Gradient settings are stored as Integer and sizes as Float; both are Numbers, so
			// getAsInt and getAsFloat work on either.
			this.put("pGradientLeft",   getIntegerConf("pGradientLeft",  aConf,aDefaultConf,Integer.valueOf(-80)));
			this.put("pGradientRight",  getIntegerConf("pGradientRight", aConf,aDefaultConf,Integer.valueOf( 80)));
			this.put("pColorCompleted", getColorConf("pColorCompleted",  aConf,aDefaultConf,Color.GREEN));
			this.put("pColorOption",    getColorConf("pColorOption",     aConf,aDefaultConf,Color.YELLOW));
			this.put("pColorPending",   getColorConf("pColorPending",    aConf,aDefaultConf,Color.GRAY));
			this.put("pColorRunning",   getColorConf("pColorRunning",    aConf,aDefaultConf,Color.GREEN));
			this.put("pBorderColor",    getColorConf("pBorderColor",     aConf,aDefaultConf,Color.BLACK));

			this.put("sHeight",         getFloatConf("sHeight",          aConf,aDefaultConf,Float.valueOf( 28f)));
			this.put("sTextIndent",     getFloatConf("sTextIndent",      aConf,aDefaultConf,Float.valueOf( 5f)));
			this.put("sStartIndent",    getFloatConf("sStartIndent",     aConf,aDefaultConf,Float.valueOf( 7f)));
			this.put("sEndIndent",      getFloatConf("sEndIndent",       aConf,aDefaultConf,Float.valueOf( 7f))); 
			this.put("sIndent",         getFloatConf("sIndent",          aConf,aDefaultConf,Float.valueOf( 7f)));
			this.put("sSeparation",     getFloatConf("sSeparation",      aConf,aDefaultConf,Float.valueOf( 3f)));

			this.put("sTextFont",       getFontConf("sTextFont",         aConf,aDefaultConf,new Font(null, Font.PLAIN, 14)));
			this.put("sTextColor",      getColorConf("sTextColor",       aConf,aDefaultConf,Color.BLACK));

			this.put("sGradientLeft",   getIntegerConf("sGradientLeft",  aConf,aDefaultConf,Integer.valueOf(-30)));
			this.put("sGradientRight",  getIntegerConf("sGradientRight", aConf,aDefaultConf,Integer.valueOf( 30)));
			this.put("sColorCompleted", getColorConf("sColorCompleted",  aConf,aDefaultConf,Color.GRAY));
			this.put("sColorPending",   getColorConf("sColorPending",    aConf,aDefaultConf,Color.GRAY));
			this.put("sColorRunning",   getColorConf("sColorRunning",    aConf,aDefaultConf,Color.GRAY));
			this.put("sBorderColor",    getColorConf("sBorderColor",     aConf,aDefaultConf,Color.BLACK));

			this.put("oTextColor",     getColorConf("oTextColor",        aConf,aDefaultConf,Color.BLACK));
			this.put("oSeparation",    getFloatConf("oSeparation",       aConf,aDefaultConf,Float.valueOf(2F)));

			// With no configured value these keys hold null, so get returns null even though
			// containsKey is true.
			this.put("pGotoCommand",   getStringConf("pGotoCommand",     aConf,aDefaultConf,null));
			this.put("sGotoCommand",   getStringConf("sGotoCommand",     aConf,aDefaultConf,null));
			this.put("oGotoCommand",   getStringConf("oGotoCommand",     aConf,aDefaultConf,null));
		}
	}
}

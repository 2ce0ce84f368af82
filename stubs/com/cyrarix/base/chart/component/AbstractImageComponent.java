// Stand-in for the host platform's class com.cyrarix.base.chart.component.AbstractImageComponent.
package com.cyrarix.base.chart.component;

import com.cyrarix.base.chart.ImageData;
import com.cyrarix.base.services.simpleajax.HTMLFragment;
import com.cyrarix.basic.config.ConfigurationException;
import com.cyrarix.basic.config.InstantiationContext;
import com.cyrarix.layout.DisplayContext;
import com.cyrarix.layout.form.component.FormComponent;
import com.cyrarix.layout.form.model.FormContext;

import java.awt.Dimension;
import java.io.IOException;
import java.util.Base64;

/**
 * Component showing an image, with an optional image map. A model sent by a master is taken when
 * the component supports it; {@link #invalidate()} marks the image for drawing anew.
 */
public abstract class AbstractImageComponent extends FormComponent {

	public AbstractImageComponent(InstantiationContext context, Config config) throws ConfigurationException {
		super(context, config);
	}

	/**
	 * An empty form.
	 */
	@Override
	public FormContext createFormContext() {
		return new FormContext(this);
	}

	/**
	 * Whether encoded images are also written to temporary files.
	 */
	public boolean isWriteToTempFile() {
		return ((Config) getConfig()).isWriteToTempFile();
	}

	/**
	 * Called before {@link #createImage}, with the size the image is to have.
	 */
	public void prepareImage(DisplayContext context, String imageId, Dimension dimension) throws IOException {
		// Hook for subclasses.
	}

	/**
	 * Draws the image; may change the width and height of the dimension given to
	 * {@link #prepareImage}.
	 */
	public abstract ImageData createImage(DisplayContext context, String imageId, String imageType, Dimension dimension) throws IOException;

	/**
	 * The map of the image last drawn by {@link #createImage}, named mapName; <code>null</code> for
	 * none.
	 */
	public HTMLFragment getImageMap(String imageId, String mapName, Dimension dimension) throws IOException {
		return null;
	}

	/**
	 * Writes the image of the given id and size as an HTML img element using the map named
	 * imageId + "Map", followed by that map: calls {@link #prepareImage}, {@link #createImage} and
	 * {@link #getImageMap} in that order.
	 */
	public void writeImage(DisplayContext context, Appendable out, String imageId, Dimension dimension) throws IOException {
		String mapName = imageId + "Map";
		prepareImage(context, imageId, dimension);
		ImageData image = createImage(context, imageId, "png", dimension);
		HTMLFragment map = getImageMap(imageId, mapName, dimension);
		out.append("<img id=\"").append(imageId).append("\" src=\"data:image/png;base64,")
			.append(Base64.getEncoder().encodeToString(image.getData())).append("\" width=\"")
			.append(String.valueOf(dimension.width)).append("\" height=\"").append(String.valueOf(dimension.height)).append('"');
		if (map != null) {
			out.append(" usemap=\"#").append(mapName).append('"');
		}
		out.append("/>");
		if (map != null) {
			map.write(out);
		}
	}

	/**
	 * Configuration of an image component.
	 */
	public interface Config extends FormComponent.Config {

		/**
		 * Whether encoded images are also written to temporary files.
		 */
		boolean isWriteToTempFile();
	}
}

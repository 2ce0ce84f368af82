/*
 * Renders ElementTag into a stub page for one worklist entry whose instance holds "red<1>" under
 * "color", and checks the HTML for each type. The types plain, inputfield and textarea escape the
 * stored value. The types radio and checkbox write their own value unescaped and add checked only
 * when it equals the stored value. A missing attribute falls back to the default value. Each
 * rendering builds an anonymous LayoutComponent with the entry as model and a proxied request that
 * hands this component out for MainLayout.COMPONENT_ATTRIBUTE. The page writer keeps only what
 * reaches write(char[], int, int).
 */
package com.cyrarix.extensions.ewe;

import static org.junit.Assert.assertEquals;

import com.cyrarix.basic.config.TypedConfiguration;
import com.cyrarix.extensions.ewe.jworkflow.interfaces.assignment.WorklistEntry;
import com.cyrarix.extensions.ewe.model.EWEWorkflow;
import com.cyrarix.extensions.ewe.model.ModelFactory;
import com.cyrarix.extensions.ewe.model.WorkflowProcess;
import com.cyrarix.extensions.ewe.wrap.WorkflowInstance;
import com.cyrarix.knowledge.objects.KnowledgeObject;
import com.cyrarix.knowledge.service.KnowledgeBase;
import com.cyrarix.knowledge.service.PersistencyLayer;
import com.cyrarix.knowledge.service.Transaction;
import com.cyrarix.mig.html.layout.LayoutComponent;
import com.cyrarix.mig.html.layout.MainLayout;

import java.io.Writer;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Enumeration;

import javax.el.ELContext;
import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.el.ExpressionEvaluator;
import javax.servlet.jsp.el.VariableResolver;

import org.junit.BeforeClass;
import org.junit.Test;

public class ElementTagTest {

	/**
	 * Shared by every test and built once; its process uses the knowledge object's name as
	 * instance id, the same name the value is stored under.
	 */
	private static WorklistEntry entry;

	@BeforeClass
	public static void storeValueOfInstance() throws Exception {
		// The module is started first so that EWEConfiguration.getInstance() and its persistency
		// can be used below.
		EWEConfiguration.Module.INSTANCE.startUp();
		KnowledgeBase theKB = PersistencyLayer.getKnowledgeBase();
		KnowledgeObject theInstance;
		// The value is written and committed in its own transaction, so it is stored before any
		// test renders.
		try (Transaction theTX = theKB.beginTransaction()) {
			theInstance = theKB.createKnowledgeObject(WorkflowInstance.OBJECT_NAME);
			// The value contains angle brackets, so the tests can see which types escape it and
			// which do not.
			EWEConfiguration.getInstance().getPersistency().setValue(theInstance.getObjectName(), "color", "red<1>");
			theTX.commit();
		}
		EWEWorkflow theModel = ModelFactory.createWorkflow("order", "1", Collections.emptyList(), Collections.emptyList(), null, 2, 0);
		WorkflowProcess theProcess = ModelFactory.createProcess(theInstance.getObjectName(), 1, 0, theModel, null, null);
		// The entry wraps a process activity for activity "check" of that process.
		entry = new WorklistEntry(ModelFactory.createProcessActivity(ModelFactory.createActivity("check", null, null, null, null, 1, null), 0, 1, null, null, theProcess));
	}

	@Test
	public void testWritesStoredValue() throws Exception {
		// Angle brackets become &lt; and &gt;; the field name is "ewe_deid__" followed by the
		// attribute name.
		assertEquals("red&lt;1&gt;", render("color", "plain", null, null));
		assertEquals("<input type=\"text\" name=\"ewe_deid__color\" value=\"red&lt;1&gt;\" />", render("color", "inputfield", null, null));
		ElementTag theTag = tag("color", "textarea");
		theTag.setRows("3");
		theTag.setCols("20");
		assertEquals("<textarea name=\"ewe_deid__color\" rows=\"3\" cols=\"20\" >red&lt;1&gt;</textarea>", render(theTag));
		// The radio is checked because its radio value equals the stored "red<1>"; with "blue" the
		// checked attribute is left out.
		assertEquals("<input type=\"radio\" name=\"ewe_deid__color\" value=\"red<1>\" checked=\"true\" />", render("color", "radio", "red<1>", null));
		assertEquals("<input type=\"radio\" name=\"ewe_deid__color\" value=\"blue\" />", render("color", "radio", "blue", null));
		// The checkbox compares checkedValue instead of radioValue, with the same result: checked
		// only on equality.
		assertEquals("<input type=\"checkbox\" name=\"ewe_deid__color\" value=\"red<1>\" checked=\"true\" />", render("color", "checkbox", null, "red<1>"));
		assertEquals("<input type=\"checkbox\" name=\"ewe_deid__color\" value=\"blue\" />", render("color", "checkbox", null, "blue"));
	}

	@Test
	public void testMissingValueWritesDefault() throws Exception {
		// No value is stored under "size", so the default "42" is written.
		ElementTag theTag = tag("size", "plain");
		theTag.setDefaultValue("42");
		assertEquals("42", render(theTag));
	}

	/**
	 * Sets both the radio value and the checked value, null when the type does not use them, then
	 * renders.
	 */
	private static String render(String aName, String aType, String aRadioValue, String aCheckedValue) throws Exception {
		ElementTag theTag = tag(aName, aType);
		theTag.setRadioValue(aRadioValue);
		theTag.setCheckedValue(aCheckedValue);
		return render(theTag);
	}

	private static ElementTag tag(String aName, String aType) {
		ElementTag theTag = new ElementTag();
		theTag.setName(aName);
		theTag.setType(aType);
		return theTag;
	}

	/**
	 * Each call builds a new component, request and page, so output from one rendering never mixes
	 * with another.
	 */
	private static String render(ElementTag aTag) throws Exception {
		LayoutComponent theComponent = new LayoutComponent(null, TypedConfiguration.newConfig(LayoutComponent.Config.class, Collections.emptyMap())) {
			// The component of the page.
		};
		theComponent.setModel(entry);
		// The proxy answers every ServletRequest method the same way: it returns the component
		// when the first argument is MainLayout.COMPONENT_ATTRIBUTE, and null otherwise.
		TestPageContext thePage = new TestPageContext((ServletRequest) Proxy.newProxyInstance(ElementTagTest.class.getClassLoader(),
			new Class<?>[] { ServletRequest.class }, (theProxy, theMethod, theArgs) -> MainLayout.COMPONENT_ATTRIBUTE.equals(theArgs[0]) ? theComponent : null));
		aTag.setPageContext(thePage);
		aTag.doStartTag();
		// doFinally is called right after doStartTag, with no doEndTag in between.
		aTag.doFinally();
		// Only text that went through the writer's write(char[], int, int) is returned.
		return thePage.out.text.toString();
	}

	/**
	 * Page of a request, writing into a string.
	 */
	static class TestPageContext extends PageContext {
		/**
		 * Only getRequest and getOut return real objects; every other method does nothing or
		 * returns null or 0, so a rendering that reads the session, attributes or EL gets nothing.
		 */
		final ServletRequest request;
		final TestJspWriter out = new TestJspWriter();
		TestPageContext(ServletRequest aRequest) { request = aRequest; }
		@Override public ServletRequest getRequest() { return request; }
		@Override public JspWriter getOut() { return out; }
		@Override public void initialize(Servlet s, ServletRequest r, ServletResponse p, String e, boolean n, int b, boolean f) { }
		@Override public void release() { }
		@Override public HttpSession getSession() { return null; }
		@Override public Object getPage() { return null; }
		@Override public ServletResponse getResponse() { return null; }
		@Override public Exception getException() { return null; }
		@Override public ServletConfig getServletConfig() { return null; }
		@Override public ServletContext getServletContext() { return null; }
		@Override public void forward(String p) { }
		@Override public void include(String p) { }
		@Override public void include(String p, boolean f) { }
		@Override public void handlePageException(Exception e) { }
		@Override public void handlePageException(Throwable t) { }
		@Override public void setAttribute(String n, Object v) { }
		@Override public void setAttribute(String n, Object v, int s) { }
		@Override public Object getAttribute(String n) { return null; }
		@Override public Object getAttribute(String n, int s) { return null; }
		@Override public Object findAttribute(String n) { return null; }
		@Override public void removeAttribute(String n) { }
		@Override public void removeAttribute(String n, int s) { }
		@Override public int getAttributesScope(String n) { return 0; }
		@Override public Enumeration<String> getAttributeNamesInScope(int s) { return null; }
		@Override public ExpressionEvaluator getExpressionEvaluator() { return null; }
		@Override public VariableResolver getVariableResolver() { return null; }
		@Override public ELContext getELContext() { return null; }
	}

	/**
	 * Writer collecting the text.
	 */
	static class TestJspWriter extends JspWriter {
		/**
		 * java.io.Writer sends write(String) and write(int) on to write(char[], int, int), so
		 * those calls are collected, while the print and println overrides below drop their
		 * arguments.
		 */
		final StringBuilder text = new StringBuilder();
		/**
		 * A buffer size of 0 and autoFlush false are passed to JspWriter; nothing is buffered,
		 * which matches getRemaining returning 0.
		 */
		TestJspWriter() { super(0, false); }
		@Override public void write(char[] c, int o, int l) { text.append(c, o, l); }
		@Override public void newLine() { }
		@Override public void print(boolean b) { }
		@Override public void print(char c) { }
		@Override public void print(int i) { }
		@Override public void print(long l) { }
		@Override public void print(float f) { }
		@Override public void print(double d) { }
		@Override public void print(char[] s) { }
		@Override public void print(String s) { }
		@Override public void print(Object o) { }
		@Override public void println() { }
		@Override public void println(boolean b) { }
		@Override public void println(char c) { }
		@Override public void println(int i) { }
		@Override public void println(long l) { }
		@Override public void println(float f) { }
		@Override public void println(double d) { }
		@Override public void println(char[] s) { }
		@Override public void println(String s) { }
		@Override public void println(Object o) { }
		@Override public void clear() { }
		@Override public void clearBuffer() { }
		@Override public void flush() { }
		@Override public void close() { }
		@Override public int getRemaining() { return 0; }
	}
}

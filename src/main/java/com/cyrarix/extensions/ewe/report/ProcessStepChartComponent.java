package com.cyrarix.extensions.ewe.report;

import com.cyrarix.base.chart.component.AbstractImageComponent;
import com.cyrarix.base.chart.component.ChoiceJFreeChartComponent;
import com.cyrarix.base.chart.configurator.BarChartConfigurator;
import com.cyrarix.base.chart.dataset.ExtendedCategoryDataset;
import com.cyrarix.base.chart.util.ChartConstants;
import com.cyrarix.basic.col.FilterUtil;
import com.cyrarix.basic.config.ConfigurationException;
import com.cyrarix.basic.config.InstantiationContext;
import com.cyrarix.extensions.ewe.EWEDriver;
import com.cyrarix.extensions.ewe.attributeSearch.filter.ProcessIdVersionFilter;
import com.cyrarix.extensions.ewe.i18n.ResourceHelper;
import com.cyrarix.extensions.ewe.model.EWEWorkflow;
import com.cyrarix.extensions.ewe.model.WorkflowProcess;
import com.cyrarix.extensions.ewe.model.WorkflowProcessActivity;
import com.cyrarix.util.Resources;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.CategoryToPieDataset;
import org.jfree.data.general.Dataset;
import org.jfree.util.TableOrder;

/**
 * Process step chart component. Shows the process steps of the processes of an EWE workflow,
 * aggregated at their labels.
 */
public class ProcessStepChartComponent extends ChoiceJFreeChartComponent implements ChartConstants {

    /**
     * Null until a master selects an EWEWorkflow; while null, createDataSet returns an empty
     * dataset instead of counting.
     */
    private EWEWorkflow model;

        /**
         * Creates a ProcessStepChartComponent.
         */
        public ProcessStepChartComponent(InstantiationContext context, AbstractImageComponent.Config someAtts) throws ConfigurationException {
        super(context, someAtts);

        // setting available chart types
        ArrayList theChartTypes = new ArrayList(2);
        // These keys must match the string compared in createChart: "pieChartType" picks the pie
        // chart, and any other selection falls through to the bar chart.
        theChartTypes.add("barChartType");
        theChartTypes.add("pieChartType");
        this.setSupportedChartTypes(theChartTypes);
    }

    /**
     * This method is called after the user selects a new chart type. It invalidates the current
     * chart so that the chart gets refreshed.
     * 
     * @see #createChart(String)
     */
    protected void chartTypeSelected() {
        invalidate();
    }

    @Override
    protected boolean receiveModelSelectedByMasterEvent(Object aModel, Object aChangedBy) {
        // Objects that are not workflows leave the current workflow in place, but are still handed
        // to the superclass.
        if (this.supportsInternalModel(aModel)) {
            this.model = (EWEWorkflow) aModel;
            this.invalidate();
        }
        return super.receiveModelSelectedByMasterEvent(aModel, aChangedBy);
    }

    /**
     * This method creates the dataset that the chart makes use of.
     */
    protected Dataset createDataSet(String anImageId) {
        if (this.model == null) {
            return new ExtendedCategoryDataset();
        }
        HashMap theDataMap = new HashMap();
        Collection theProcesses = EWEDriver.getProcessContext().getWorkflowProcesses();
        // Only processes whose id and version both match the selected workflow are counted, so
        // each workflow version is charted on its own.
        theProcesses = FilterUtil.filterList(new ProcessIdVersionFilter(this.model.getId(),this.model.getVersion()), theProcesses);
        Iterator theProcessIter = theProcesses.iterator();
        while (theProcessIter.hasNext()) {
            WorkflowProcess theProcess = (WorkflowProcess) theProcessIter.next();
            Collection theActivities = theProcess.getAgenda();
            Iterator theActivityIter = theActivities.iterator();
            while (theActivityIter.hasNext()) {
                WorkflowProcessActivity theActivity = (WorkflowProcessActivity) theActivityIter.next();
                // Activities with equal labels share one counter, even when they come from
                // different processes.
                String theLabel = ResourceHelper.getNameFor(theProcess.getModel(), theActivity.getModel());
                // completed activities are not counted
                if (WorkflowProcessActivity.STATE_COMPLETED != theActivity.getState()) {
                    // For example, three "Review" activities in states 1, 2 and 1 give "Review" a
                    // count of 2.
                    this.addValueDataMap(theDataMap, theLabel);
                }
            }
        }
        return this.createDatasetFor(theDataMap, Resources.getInstance());
    }

    /**
     * Creates a dataset based on the given data map.
     * 
     * Adds one value per key of the map. Returns the created dataset.
     */
    private Dataset createDatasetFor(HashMap aDataMap, Resources aRes) {
        // Each label becomes a row key under the single column key "", so the dataset always has
        // exactly one column.
        ExtendedCategoryDataset theDataset = new ExtendedCategoryDataset();

        Iterator theIter = aDataMap.keySet().iterator();
        while (theIter.hasNext()) {
            String theKey = (String) theIter.next();
            // Counts are stored as Integer by addValueDataMap, so this cast holds for every key.
            double theValue = ((Integer) aDataMap.get(theKey)).doubleValue();
            theDataset.addValue(theValue, theKey, "");
        }
        return theDataset;
    }

    /**
     * Helper method for adding new values or incrementing old values to the given data map
     * depending on the data and the given id.
     */
    private void addValueDataMap(HashMap aDataMap, String anId) {
        Integer theCounter = (Integer) aDataMap.get(anId);
        if (theCounter == null) {
            // The first occurrence of an id starts at 1, and each later one adds 1.
            aDataMap.put(anId, 1);
        } else {
            aDataMap.put(anId, theCounter.intValue() + 1);
        }
    }

    /**
     * This method creates an appropriate chart from the existing data set.
     */
    protected JFreeChart createChart(String anImageId) {
        // The image id is not used to build the data, so null is passed. The cast relies on
        // ExtendedCategoryDataset being a CategoryDataset.
        CategoryDataset theDataset = (CategoryDataset) this.createDataSet(null);

        if (this.getSelection().equals("pieChartType")) {
            // Reading column 0 by column turns each label row into one slice. This works because
            // every value sits in the single "" column.
            CategoryToPieDataset thePieDataset = new CategoryToPieDataset(theDataset, TableOrder.BY_COLUMN, 0);
            return ChartFactory.createPieChart("", thePieDataset, true, false, false);
        }

        // make a bar chart
        BarChartConfigurator theConfigurator = new BarChartConfigurator(true, theDataset);
        // set gradient style with default colors
        theConfigurator.useGradientPaint();
        theConfigurator.setMaximumBarWidth(0.15);
        // The 10% headroom above the tallest bar leaves room for the value labels shown above the
        // bars.
        theConfigurator.setUpperMarginToRangeAxis(0.10);
        // The values are whole counts, so fractional ticks would be meaningless.
        theConfigurator.useIntegerValuesForRangeAxis();
        // show value above the bar
        theConfigurator.setItemLabelsVisible(true);
        theConfigurator.setRangeAxisLabel(this.getRangeAxisLabel());
        theConfigurator.setDomainAxisLabel(this.getDomainAxisLabel());
        return theConfigurator.getChart();
    }

    /**
     * There is no domain axis title, and the only column key is "".
     */
    private String getDomainAxisLabel() {
        return "";
    }

    /**
     * Returns the label for the y axis.
     */
    private String getRangeAxisLabel() {
        return Resources.getInstance().getString(this.getResPrefix().key("yAxis"));
    }

    /**
     * This method determines if the given Object is an internal supported type that is used to
     * create the dataset that is shown in the chart.
     * 
     * @param anObject
     *        The object to check.
     * 
     * @return true if the given parameter is a supported type
     */
    protected boolean supportsInternalModel(Object anObject) {
        return anObject instanceof EWEWorkflow;
    }

}

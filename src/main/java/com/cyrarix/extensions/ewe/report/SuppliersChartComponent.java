package com.cyrarix.extensions.ewe.report;

import com.cyrarix.base.chart.component.AbstractImageComponent;
import com.cyrarix.base.chart.component.JFreeChartComponent;
import com.cyrarix.base.chart.dataset.ExtendedCategoryDataset;
import com.cyrarix.base.chart.util.ChartConstants;
import com.cyrarix.basic.config.ConfigurationException;
import com.cyrarix.basic.config.InstantiationContext;
import com.cyrarix.util.Resources;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.labels.StandardCategoryItemLabelGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.StackedBarRenderer;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.general.Dataset;

/**
 * Suppliers Chart Component
 */
public class SuppliersChartComponent extends JFreeChartComponent implements ChartConstants {

    /**
     * The dataset received from the master is charted as is; nothing here copies or rebuilds it.
     */
    private CategoryDataset model;

         /**
          * Creates a SuppliersChartComponent.
          */
             public SuppliersChartComponent(InstantiationContext context, AbstractImageComponent.Config someAtts) throws ConfigurationException {
            super(context, someAtts);
    }




    @Override
    protected boolean receiveModelSelectedByMasterEvent(Object aModel, Object aChangedBy) {
        // Any CategoryDataset replaces the model. Other objects keep the previous one but still go
        // to the superclass.
        if (this.supportsInternalModel(aModel)) {
            this.model = (CategoryDataset) aModel;
            this.invalidate();
        }
        return super.receiveModelSelectedByMasterEvent(aModel, aChangedBy);
    }



    /**
     * This method creates the dataset that the chart makes use of.
     */
    protected Dataset createDataSet(String anImageId) {
        // An empty dataset is used until a master has sent one.
        return (this.model != null) ? this.model : new ExtendedCategoryDataset();
    }


    /**
     * This method creates an appropriate chart from the existing data set.
     */
    protected JFreeChart createChart(String anImageId) {
        // make a bar chart
        JFreeChart theChart = ChartFactory.createStackedBarChart(
             "",  // chart title
             this.getDomainAxisLabel(),  // x axis label
             this.getRangeAxisLabel(), // y axis label
             (CategoryDataset)this.createDataSet(null), // data
             PlotOrientation.VERTICAL,
             true, // include legend
             false, // tooltips
             false // urls
         );
        CategoryPlot theCategoryPlot = theChart.getCategoryPlot();
        // Integer tick units keep the value axis on whole numbers.
        theCategoryPlot.getRangeAxis().setStandardTickUnits(NumberAxis.createIntegerTickUnits());
        // The cast relies on createStackedBarChart installing a StackedBarRenderer on the plot.
        StackedBarRenderer theRenderer = (StackedBarRenderer)theCategoryPlot.getRenderer();
        theRenderer.setItemLabelsVisible(true);
        // Labels each stacked segment with its own value, not with the stack total.
        theRenderer.setItemLabelGenerator(new StandardCategoryItemLabelGenerator());
        return theChart;
    }

    /**
     * Returns the label for the x axis.
     */
    private String getDomainAxisLabel() {
        return Resources.getInstance().getString(this.getResPrefix().key("xAxis"));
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
        return anObject instanceof CategoryDataset;
    }



}

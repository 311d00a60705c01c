package norvemex.Derivative.Mobile.App.Android.Dailys.Manager;

public class InstrumentManager
{
    /**
     * Returns the step for a leverage value; with incrementFinding false it looks up the band just
     * below, so that stepping down from 3 uses 0.1 (3 - 0.01 = 2.99).
     */
    public static double GetStepsizeForLeverage(double amount, boolean incrementFinding)
    {
        if(!incrementFinding)
            amount = amount - 0.01;

        if(amount < 3)
            return 0.1;
        else if (amount < 20)
            return 1;
        else
        {
            return 2;
        }
    }

    /**
     * Step for a base price by band. For example, going up from 9.9 gives 10 - 9.9 = 0.1 instead
     * of 0.2, so the value lands on the band edge.
     */
    public static double GetStepsizeForBaseprice(double baseprice, boolean incrementFinding)
    {
        double result;

        // Shifting down by 0.01 makes a value right on a border, such as 10, use the lower band's
        // step (0.2) when decreasing.
        if(!incrementFinding)
            baseprice = baseprice - 0.01;

        if (baseprice < 2)
            result = GetStepsize(baseprice, 2, 0.01, incrementFinding);
        else if (baseprice < 3)
            result = GetStepsize(baseprice, 3, 0.1 , incrementFinding);
        else if (baseprice < 10)
            result = GetStepsize(baseprice, 10, 0.2, incrementFinding);
        else if (baseprice < 20)
            result = GetStepsize(baseprice, 20, 0.5, incrementFinding);
        else if (baseprice < 50)
            result = GetStepsize(baseprice, 50, 1, incrementFinding);
        else if (baseprice < 100)
            result = GetStepsize(baseprice, 100, 2, incrementFinding);
        else if (baseprice < 300)
            result = GetStepsize(baseprice, 300, 5, incrementFinding);
        else if (baseprice < 500)
            result = GetStepsize(baseprice, 500, 10, incrementFinding);
        else if (baseprice < 1000)
            result = GetStepsize(baseprice, 1000, 20, incrementFinding);
        else if (baseprice < 10000)
            result = GetStepsize(baseprice, 10000, 50, incrementFinding);
        else
            result = 100;

        return result;
    }


    /***
     * gets the stepsize between baseprice and maxThreshold or the signedStepsize
     * @param baseprice current value
     * @param maxThreshold max value enable to reach with adding signedStepsize
     * @param signedStepsize step which would be added or subtracted
     * @param incrementFinding directly add (true) or subtract (false) signedStepsize
     * @return difference to maxThreshold or signedStepsize
     */
    private static double GetStepsize(double baseprice, double maxThreshold, double signedStepsize, boolean incrementFinding)
    {
        // Capping applies only when incrementing; decreasing always uses the full step.
        if(incrementFinding && (baseprice + signedStepsize) > maxThreshold)
            return maxThreshold - baseprice; // difference to maxThreshold
        else
            return signedStepsize;
    }


}

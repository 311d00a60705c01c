/*
 * A named table of string rows: AddRow stores each argument array as one row and creates the row
 * list on first use, so GetRows returns null before then. Rows may differ in column count.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Derivative;

import java.util.ArrayList;
import java.util.List;

public class SnapshotTable
{
    private String _name;
    private List<String[]> _rows;

    public void SetName(String name)
    {
        _name = name;
    }

    public String GetName()
    {
        return _name;
    }

    public List<String[]> GetRows()
    {
        return _rows;
    }

    public void AddRow(String... columns)
    {
        if (GetRows() == null)
        {
            _rows = new ArrayList<String[]>();
        }

        GetRows().add(columns);
    }
}

/*
 * Keeps one shared instance, created on the first GetInstance call, that holds a single listener
 * for repeated dashboard icon clicks; each SetDashboardListener call replaces the previous
 * listener.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Data;

public class DashboardManager {
	
	private IDashboardListener _dashboardListener;
	private static DashboardManager _instance;
	
	public IDashboardListener GetDashboardListener() {
		return _dashboardListener;
	}
	
	public void SetDashboardListener(IDashboardListener dashboardListener) {
		this._dashboardListener = dashboardListener;
	}

	public static DashboardManager GetInstance(){
		if(_instance == null){
			_instance = new DashboardManager();
		}
		
		return _instance;
	}
	
	public interface IDashboardListener{
		void OnDashboardIconReclicked();
	}
}

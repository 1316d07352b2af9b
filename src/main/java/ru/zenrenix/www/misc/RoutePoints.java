/*
 * Keeps an ordered list of route points and builds two list adapters over it. PointsAdapter shows
 * every point in order, with a start, middle or finish arrow icon. RouteAdapter ignores the points
 * themselves and uses only their count to choose which route options to offer. Both adapters
 * inflate the same one-row layout and fill its text and icon views.
 */
package ru.zenrenix.www.misc;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import ru.zenrenix.www.Core;
import ru.zenrenix.www.R;

public class RoutePoints extends ArrayList<RoutePoint> {
	
	public RoutePoints() { }
	
	public RoutePoints(int capacity) {

		super(capacity);
	}
	
	/**
	 * A null source yields an empty list; otherwise the same RoutePoint objects are added in
	 * order, not copies of them.
	 */
	public RoutePoints(ArrayList<RoutePoint> routePointsArr) { 
		
		if (routePointsArr != null)
			for (RoutePoint routePoint : routePointsArr) 
				add(routePoint);
	}
	
	/**
	 * Builds a new list that keeps only points whose latitude and longitude are both nonzero. The
	 * kept points are the same objects as in this list, so changing one also changes it here.
	 */
	public RoutePoints getRouteWithOutNullCoords() {

		RoutePoints outroute = new RoutePoints();

		for (RoutePoint routePoint : this) {
			if(!routePoint.isEmptyCoords())
				outroute.add(routePoint);
		}

		return outroute;
	}
	
	
	/** 
	 * Возвращает адаптер PointsAdapter
	 */
	public PointsAdapter getPointsAdapter(Activity a) {
		return new PointsAdapter(a, this);
	}
    
	/** 
	 * Возвращает адаптер RouteAdapter
	 */
	public RouteAdapter getRouteAdapter(Activity a) {
		// Only the current size is passed, so the adapter's options are fixed when it is built and
		// do not follow later changes to the list.
		return new RouteAdapter(a, size());
	}
	
	public static class PointsAdapter extends BaseAdapter {
	
    	/**
    	 * The adapter reads the caller's list directly, so adding or removing points changes what
    	 * it shows.
    	 */
    	private RoutePoints route = null; //лист пунктов маршрута
    	private Activity activity = null;
    	
    	public PointsAdapter(Activity a, RoutePoints route) {
     		this.route = route;
     		activity = a;
     	}

    	@Override
    	public int getCount() {
    		return route != null ? route.size() : 0;
    	}

    	@Override
    	public RoutePoint getItem(int position) {
    		
    		// Out-of-range positions give null, and getView then leaves the row as it was inflated
    		// or recycled.
    		return -1 < position && position < route.size() ? route.get(position) : null;
    	}

    	@Override
    	public long getItemId(int position) {
    		
    		return 0;
    	}

    	@Override
    	public View getView(int position, View convertView, ViewGroup parent) {
    		if (convertView == null) {
    			// A new row is inflated only when the list view has no recycled row to reuse.
    			convertView = activity.getLayoutInflater().inflate(R.layout.simple_list_1row, null);
    		}		 
  
    		RoutePoint rp = getItem(position);
    		if (rp != null) {
    			// The first position gets the start arrow, the last gets the finish arrow, and all
    			// others get the middle arrow. With three points that is start, middle, finish; a
    			// single point is both first and last, and gets the start arrow because that check
    			// comes first.
    			int resDrawable = position == 0 ? R.drawable.arrow_s : position == route.size() - 1 ? R.drawable.arrow_f : R.drawable.arrow_p;
    			
    			((TextView) convertView.findViewById(R.id.text)).setText(rp.name);
    			
    			final ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
    			icon.setImageDrawable(Core.getMainActivity().getResources().getDrawable(resDrawable));
    			icon.setVisibility(View.VISIBLE);
    		}
    		
    		return convertView;
    	}
    }
	
	public static class RouteAdapter extends BaseAdapter {
	    
		private ArrayList<String> list;
	    private Activity activity = null;
	    
	    RouteAdapter(Activity a, int size) {
	    		
	    	activity = a;
	    	
	    	// A route of exactly one point offers one option. Any other size, including zero,
	    	// offers two options: the full route and the route to the start point.
	    	if (size == 1) {
	    		
	    		list =  new ArrayList<>(1);
	    		list.add(a.getString(R.string.route_to_point_text));
	    	}
	    	else {
	    		
	    		list =  new ArrayList<>(2);
	    		list.add(a.getString(R.string.route_full_text));
		        list.add(a.getString(R.string.route_to_startpoint_text));
	    	}
	    }

	    @Override
	    public int getCount() {
	    	return list != null ? list.size() : 0;
	    }

	    @Override
	    public String getItem(int position) {
	    	
	    	return -1 < position && position < list.size() ? list.get(position) : null;
	    }

	    @Override
	    public long getItemId(int position) {
	    	
	    	return 0;
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        if (convertView == null) {
	            convertView = activity.getLayoutInflater().inflate(R.layout.simple_list_1row, null);
	        }		 
	  
	        // The row text is the option string itself, and every row gets the same route icon.
	        String item = getItem(position);
	        
	        if (item != null) {
	        	
	        	((TextView) convertView.findViewById(R.id.text)).setText(item);
	        	final ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
	        	icon.setImageDrawable(Core.getMainActivity().getResources().getDrawable(R.drawable.ic_route_little));
	        	icon.setVisibility(View.VISIBLE);
	        }
	 
	        return convertView;
	    }
	}
}

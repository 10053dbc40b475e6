package unnamed;

import android.content.Loader;
import android.os.Bundle;

public abstract class LoaderCompat
{
	
	// Callbacks for creating a loader and receiving its results.
	public interface LoaderCallbacks<D> {
	        public Loader<D> onCreateLoader(int id, Bundle args);

	        public void onLoadFinished(Loader<D> loader, D data);

	        public void onLoaderReset(Loader<D> loader);
	    }
	  
	  
	    /**
	     * Always false here; subclasses can override this to report a retained instance.
	     */
	    public boolean isRetainInstance() {
	        return false;
	    }
}

/*
 * An abstract component that exposes the runtime and a schema manager and is built from an
 * application context by its builder; closing it closes the schema manager.
 */
package transport;

import android.content.Context;

import java.io.Closeable;
import java.io.IOException;

abstract class TransportComponent implements Closeable {

    @Override
    public void close() throws IOException {
        getSchemaManager().close();
    }

    abstract o3.d_2 getSchemaManager();

    abstract TransportRuntime getRuntime();

    interface ComponentBuilder {

        ComponentBuilder setApplicationContext(Context applicationContext);

        TransportComponent build();
    }
}

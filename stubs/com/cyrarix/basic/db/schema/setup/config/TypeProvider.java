// Stand-in for the host platform's interface com.cyrarix.basic.db.schema.setup.config.TypeProvider.
package com.cyrarix.basic.db.schema.setup.config;

import com.cyrarix.basic.Log;
import com.cyrarix.dob.MOFactory;
import com.cyrarix.dob.meta.MORepository;

/**
 * Contributes types to the database schema.
 */
public interface TypeProvider {

	/**
	 * Registers this provider's types in the repository.
	 */
	void createTypes(Log log, MOFactory typeFactory, MORepository typeRepository);
}

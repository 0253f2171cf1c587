/*
 * Reads a database file's creation date by opening it as a read-only SQLite data source and
 * querying it through GetNetDoMetadataServer, then wraps the date in a Db3DatabaseAge. One
 * overload takes a file path. The other derives the path from the war path and source and
 * delegates to the first.
 */
package com.cg.brevir.server.dbresolution;

import com.cg.brevir.IWarPathResolver;
import com.cg.brevir.server.Db3SourceEnum;
import com.cg.brevir.server.dbresolution.obj.Db3DatabaseAge;
import com.cg.brevir.server.dbresolution.obj.Db3TypeEnum;
import com.cg.brevir.server.netdoserver.get.metadata.GetNetDoMetadataServer;

import java.sql.SQLException;

import lombok.val;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Db3DatabaseAgeResolver {
	private final Logger log = LoggerFactory.getLogger(Db3DatabaseAgeResolver.class);

	public Db3DatabaseAgeResolver() {
	}

	/**
	 * Always resolves the BREVIR file for the given source, never the LETAK one.
	 */
	public Db3DatabaseAge resolveAge(IWarPathResolver warPathResolver, Db3SourceEnum source) throws SQLException {
		log.debug(String.format("+resolveAge|%s|%s", warPathResolver, source));
		val db3FilePath = Db3DatabaseSourcePathResolver.generateFileName(warPathResolver, source, Db3TypeEnum.BREVIR);
		val result = resolveAge(db3FilePath, source);
		log.debug(String.format("-resolveAge|%s", result));
		return result;
	}

	public Db3DatabaseAge resolveAge(String db3FilePath, Db3SourceEnum source) throws SQLException {
		log.debug(String.format("+resolveAge|%s", db3FilePath));
		// Each call builds a new data source; nothing is kept between calls, so caching is left to
		// callers such as CurrentDatabaseSelector.
		val ds = Db3Manipulator.getDb3DataSource(db3FilePath);
		GetNetDoMetadataServer currentServer = new GetNetDoMetadataServer(ds,source);
		String currentServerCreateDate = currentServer.getCreateDate();
		Db3DatabaseAge result = new Db3DatabaseAge(currentServerCreateDate);
		log.debug(String.format("-resolveAge|%s", result));
		return result;
	}

}

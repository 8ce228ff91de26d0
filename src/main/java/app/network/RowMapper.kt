package app.network

/** The numbered row mappers under the name the main screen's jobs use (RowMapper(16) = my_group rows). */
typealias RowMapper = Mapper

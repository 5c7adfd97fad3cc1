/*
 * Implements the JDBC CallableStatement interface on top of FakePreparedStatement by routing each
 * call to the inherited preparedStatement field, cast to CallableStatement. Every setter and
 * registerOutParameter overload first hands recordParameter its method name, a Class array
 * matching its exact parameter types, an index (the position for positional forms, -1 for
 * name-based ones) and its values. Only if preparedStatement is non-null does it then call
 * checkPreparedStatement and forward the same call. Getters record nothing: with no delegate they
 * return a fixed default (null, false, zero or an empty byte array), except wasNull, which throws.
 * That single inherited field is the only shared state, so whether a call reaches the underlying
 * statement depends on whether the field is set at the moment of the call.
 */
package com.lanvolix.uxdb.pool;

import org.postgresql.util.GT;
import org.postgresql.util.PSQLException;
import org.postgresql.util.PSQLState;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * Declares no fields of its own; the preparedStatement delegate that every method tests for null
 * comes from FakePreparedStatement. A non-null delegate must be a CallableStatement, since every
 * forwarding line casts it to that type and would throw ClassCastException otherwise.
 */
public class FakeCallableStatement extends FakePreparedStatement implements CallableStatement {

    /**
     * Passes the connection and SQL text straight to the parent constructor and adds no setup of
     * its own, so whether a delegate exists afterwards is decided there.
     */
    public FakeCallableStatement(UxPoolConnection uxPoolConnection, String sql) {
        super(uxPoolConnection, sql);
    }

    /**
     * The result-set options arrive as boxed Integer values, so each may be null; they reach the
     * parent constructor unchanged, with no unboxing here that could throw NullPointerException.
     */
    public FakeCallableStatement(UxPoolConnection uxPoolConnection, String sql, Integer resultSetType,
            Integer resultSetConcurrency,
            Integer resultSetHoldability) {
        super(uxPoolConnection, sql, resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    /**
     * The array {int.class, int.class} names this overload's exact parameter types and must be
     * kept in step with the signature if it changes, since several overloads share the method name
     * and differ only in these types.
     */
    @Override
    public void registerOutParameter(int parameterIndex, int sqlType) throws SQLException {
        // Recording comes before the null check, so it runs on every call, with or without a
        // delegate; moving it below the early return would skip it for calls made while
        // preparedStatement is still null.
        recordParameter("registerOutParameter", new Class<?>[] { int.class, int.class }, parameterIndex, sqlType);
        // With no delegate the registration ends here without error, and the caller gets no sign
        // that nothing was forwarded.
        if (null == preparedStatement) {
            return;
        }
        // checkPreparedStatement runs only once a delegate is known to exist and before the cast,
        // so any exception it throws stops the call before the delegate is touched.
        checkPreparedStatement();
        ((CallableStatement)preparedStatement).registerOutParameter(parameterIndex, sqlType);
    }

    /**
     * Scale variant: its recorded signature ends in int.class, which keeps it apart from the (int,
     * int, String) typeName overload further down that also takes three arguments.
     */
    @Override
    public void registerOutParameter(int parameterIndex, int sqlType, int scale) throws SQLException {
        recordParameter("registerOutParameter", new Class<?>[] { int.class, int.class, int.class }, parameterIndex,
                sqlType, scale);
        if (null == preparedStatement) {
            return;
        }
        checkPreparedStatement();
        ((CallableStatement)preparedStatement).registerOutParameter(parameterIndex, sqlType, scale);
    }

    /**
     * Unlike the value getters, which fall back to defaults, this throws when no delegate exists,
     * so a caller never receives a null flag that no fetched value backs.
     */
    @Override
    public boolean wasNull() throws SQLException {
        if (preparedStatement == null) {
            // The message passes through GT.tr, and OBJECT_NOT_IN_STATE is the SQL state a caller
            // catching PSQLException can test to recognise a call made before any result exists.
            throw new PSQLException(GT.tr("wasNull cannot be call before fetching a result."), PSQLState.OBJECT_NOT_IN_STATE);
        }
        return ((CallableStatement)preparedStatement).wasNull();
    }

    /**
     * Returns null with no delegate, which a caller cannot tell apart from an SQL NULL out value,
     * because wasNull throws in that same state instead of answering.
     */
    @Override
    public String getString(int parameterIndex) throws SQLException {
        if (preparedStatement == null) {
            return null;
        }
        return ((CallableStatement)preparedStatement).getString(parameterIndex);
    }

    /**
     * Falls back to false with no delegate; as with the numeric getters, this default looks the
     * same as a real false result.
     */
    @Override
    public boolean getBoolean(int parameterIndex) throws SQLException {
        if (preparedStatement == null) {
            return false;
        }
        return ((CallableStatement)preparedStatement).getBoolean(parameterIndex);
    }

    /**
     * Each numeric getter falls back to zero of its own type; for example getByte(1) with
     * preparedStatement still null returns 0 without reaching any statement.
     */
    @Override
    public byte getByte(int parameterIndex) throws SQLException {
        if (preparedStatement == null) {
            return 0;
        }
        return ((CallableStatement)preparedStatement).getByte(parameterIndex);
    }

    @Override
    public short getShort(int parameterIndex) throws SQLException {
        if (preparedStatement == null) {
            return 0;
        }
        return ((CallableStatement)preparedStatement).getShort(parameterIndex);
    }

    /**
     * Same zero default as the byte and short getters; a caller that needs to know whether 0 came
     * from the database must ensure a delegate exists first, since wasNull cannot be asked in this
     * state.
     */
    @Override
    public int getInt(int parameterIndex) throws SQLException {
        if (preparedStatement == null) {
            return 0;
        }
        return ((CallableStatement)preparedStatement).getInt(parameterIndex);
    }

    /**
     * The suffixed literals 0L, 0.0f and 0.0d in this and the next two getters match each return
     * type, so no widening happens on the default path.
     */
    @Override
    public long getLong(int parameterIndex) throws SQLException {
        if (preparedStatement == null) {
            return 0L;
        }
        return ((CallableStatement)preparedStatement).getLong(parameterIndex);
    }

    @Override
    public float getFloat(int parameterIndex) throws SQLException {
        if (preparedStatement == null) {
            return 0.0f;
        }
        return ((CallableStatement)preparedStatement).getFloat(parameterIndex);
    }

    @Override
    public double getDouble(int parameterIndex) throws SQLException {
        if (preparedStatement == null) {
            return 0.0d;
        }
        return ((CallableStatement)preparedStatement).getDouble(parameterIndex);
    }

    /**
     * Deprecated JDBC form that takes a scale; the annotation silences the warning from calling
     * the delegate's deprecated method, and the scale is forwarded untouched.
     */
    @Override
    @SuppressWarnings("deprecation")
    public BigDecimal getBigDecimal(int parameterIndex, int scale) throws SQLException {
        if (preparedStatement == null) {
            return null;
        }
        return ((CallableStatement)preparedStatement).getBigDecimal(parameterIndex, scale);
    }

    /**
     * Unlike the other reference-typed getters, this returns a new empty array rather than null
     * with no delegate, so getBytes(1).length yields 0 instead of throwing; a delegate's own null
     * result for SQL NULL is still returned as is.
     */
    @Override
    public byte[] getBytes(int parameterIndex) throws SQLException {
        if (preparedStatement == null) {
            return new byte[0];
        }
        return ((CallableStatement)preparedStatement).getBytes(parameterIndex);
    }

    /**
     * Date, time and timestamp getters return null with no delegate; when one exists, its value is
     * returned with no conversion in this class.
     */
    @Override
    public Date getDate(int parameterIndex) throws SQLException {
        if (preparedStatement == null) {
            return null;
        }
        return ((CallableStatement)preparedStatement).getDate(parameterIndex);
    }

    @Override
    public Time getTime(int parameterIndex) throws SQLException {
        if (preparedStatement == null) {
            return null;
        }
        return ((CallableStatement)preparedStatement).getTime(parameterIndex);
    }

    @Override
    public Timestamp getTimestamp(int parameterIndex) throws SQLException {
        if (preparedStatement == null) {
            return null;
        }
        return ((CallableStatement)preparedStatement).getTimestamp(parameterIndex);
    }

    /**
     * Returns whatever object the delegate chooses for the out value; this layer adds no type
     * mapping of its own.
     */
    @Override
    public Object getObject(int parameterIndex) throws SQLException {
        if (preparedStatement == null) {
            return null;
        }
        return ((CallableStatement)preparedStatement).getObject(parameterIndex);
    }

    /**
     * One-argument form without scale; unlike the deprecated overload above, it needs no warning
     * suppression because the delegate method it calls is not deprecated.
     */
    @Override
    public BigDecimal getBigDecimal(int parameterIndex) throws SQLException {
        if (preparedStatement == null) {
            return null;
        }
        return ((CallableStatement)preparedStatement).getBigDecimal(parameterIndex);
    }

    /**
     * The type map is forwarded as given, neither read nor copied here, so a null or empty map
     * reaches the delegate unchanged.
     */
    @Override
    public Object getObject(int parameterIndex, Map<String, Class<?>> map) throws SQLException {
        if (preparedStatement == null) {
            return null;
        }
        return ((CallableStatement)preparedStatement).getObject(parameterIndex, map);
    }

    /**
     * Ref, Blob, Clob and Array getters follow the same rule: null with no delegate, otherwise the
     * delegate's object returned directly without wrapping.
     */
    @Override
    public Ref getRef(int parameterIndex) throws SQLException {
        if (preparedStatement == null) {
            return null;
        }
        return ((CallableStatement)preparedStatement).getRef(parameterIndex);
    }

    @Override
    public Blob getBlob(int parameterIndex) throws SQLException {
        if (preparedStatement == null) {
            return null;
        }
        return ((CallableStatement)preparedStatement).getBlob(parameterIndex);
    }

    @Override
    public Clob getClob(int parameterIndex) throws SQLException {
        if (preparedStatement == null) {
            return null;
        }
        return ((CallableStatement)preparedStatement).getClob(parameterIndex);
    }

    @Override
    public Array getArray(int parameterIndex) throws SQLException {
        if (preparedStatement == null) {
            return null;
        }
        return ((CallableStatement)preparedStatement).getArray(parameterIndex);
    }

    /**
     * The Calendar is passed through unchanged; with no delegate it is ignored and null is
     * returned, so a null cal is never examined by this class.
     */
    @Override
    public Date getDate(int parameterIndex, Calendar cal) throws SQLException {
        if (preparedStatement == null) {
            return null;
        }
        return ((CallableStatement)preparedStatement).getDate(parameterIndex, cal);
    }

    @Override
    public Time getTime(int parameterIndex, Calendar cal) throws SQLException {
        if (preparedStatement == null) {
            return null;
        }
        return ((CallableStatement)preparedStatement).getTime(parameterIndex, cal);
    }

    @Override
    public Timestamp getTimestamp(int parameterIndex, Calendar cal) throws SQLException {
        if (preparedStatement == null) {
            return null;
        }
        return ((CallableStatement)preparedStatement).getTimestamp(parameterIndex, cal);
    }

    /**
     * typeName overload for user-defined or REF out types; String.class in the last slot of the
     * recorded signature is what separates it from the scale overload.
     */
    @Override
    public void registerOutParameter(int parameterIndex, int sqlType, String typeName) throws SQLException {
        recordParameter("registerOutParameter", new Class<?>[] { int.class, int.class, String.class }, parameterIndex,
                sqlType, typeName);
        if (null == preparedStatement) {
            return;
        }
        checkPreparedStatement();
        ((CallableStatement)preparedStatement).registerOutParameter(parameterIndex, sqlType, typeName);
    }

    /**
     * Name-based registration passes -1 where the positional forms pass parameterIndex, then lists
     * parameterName as the first value, so the recorded values line up one-for-one with the Class
     * array.
     */
    @Override
    public void registerOutParameter(String parameterName, int sqlType) throws SQLException {
        recordParameter("registerOutParameter", new Class<?>[] { String.class, int.class }, -1, parameterName, sqlType);
        if (null == preparedStatement) {
            return;
        }
        checkPreparedStatement();
        ((CallableStatement)preparedStatement).registerOutParameter(parameterName, sqlType);
    }

    /**
     * Name-based scale variant; its signature String, int, int differs from the positional int,
     * int, int only in the first entry, which is what tells the two apart.
     */
    @Override
    public void registerOutParameter(String parameterName, int sqlType, int scale) throws SQLException {
        recordParameter("registerOutParameter", new Class<?>[] { String.class, int.class, int.class }, -1,
                parameterName, sqlType, scale);
        if (null == preparedStatement) {
            return;
        }
        checkPreparedStatement();
        ((CallableStatement)preparedStatement).registerOutParameter(parameterName, sqlType, scale);
    }

    /**
     * Name-based typeName variant, recorded as String, int, String; both String entries are kept
     * even though the values are the name and the type name.
     */
    @Override
    public void registerOutParameter(String parameterName, int sqlType, String typeName) throws SQLException {
        recordParameter("registerOutParameter", new Class<?>[] { String.class, int.class, String.class }, -1,
                parameterName, sqlType, typeName);
        if (null == preparedStatement) {
            return;
        }
        checkPreparedStatement();
        ((CallableStatement)preparedStatement).registerOutParameter(parameterName, sqlType, typeName);
    }

    /**
     * Positional URL getter: null with no delegate, otherwise the delegate's URL object as
     * returned.
     */
    @Override
    public URL getURL(int parameterIndex) throws SQLException {
        if (preparedStatement == null) {
            return null;
        }
        return ((CallableStatement)preparedStatement).getURL(parameterIndex);
    }

    /**
     * First of the name-based setters; each one records a signature that starts with String.class
     * for the name, passes -1 as the index and forwards only when a delegate exists.
     */
    @Override
    public void setURL(String parameterName, URL val) throws SQLException {
        recordParameter("setURL", new Class<?>[] { String.class, URL.class }, -1, parameterName, val);
        if (null == preparedStatement) {
            return;
        }
        checkPreparedStatement();
        ((CallableStatement)preparedStatement).setURL(parameterName, val);
    }

    /**
     * sqlType is recorded as a plain int; with no delegate, the null assignment is not forwarded
     * anywhere during this call.
     */
    @Override
    public void setNull(String parameterName, int sqlType) throws SQLException {
        recordParameter("setNull", new Class<?>[] { String.class, int.class }, -1, parameterName, sqlType);
        if (null == preparedStatement) {
            return;
        }
        checkPreparedStatement();
        ((CallableStatement)preparedStatement).setNull(parameterName, sqlType);
    }

    /**
     * x is autoboxed to Boolean for the varargs call, while boolean.class keeps the recorded type
     * primitive, so the signature matches this overload rather than one taking a Boolean.
     */
    @Override
    public void setBoolean(String parameterName, boolean x) throws SQLException {
        recordParameter("setBoolean", new Class<?>[] { String.class, boolean.class }, -1, parameterName, x);
        if (null == preparedStatement) {
            return;
        }
        checkPreparedStatement();
        ((CallableStatement)preparedStatement).setBoolean(parameterName, x);
    }

    @Override
    public void setByte(String parameterName, byte x) throws SQLException {
        recordParameter("setByte", new Class<?>[] { String.class, byte.class }, -1, parameterName, x);
        if (null == preparedStatement) {
            return;
        }
        checkPreparedStatement();
        ((CallableStatement)preparedStatement).setByte(parameterName, x);
    }

    @Override
    public void setShort(String parameterName, short x) throws SQLException {
        recordParameter("setShort", new Class<?>[] { String.class, short.class }, -1, parameterName, x);
        if (null == preparedStatement) {
            return;
        }
        checkPreparedStatement();
        ((CallableStatement)preparedStatement).setShort(parameterName, x);
    }

    /**
     * Example: setInt("qty", 5) records the types String and int (not Integer) together with the
     * values "qty" and 5, then forwards setInt("qty", 5) only if a delegate exists.
     */
    @Override
    public void setInt(String parameterName, int x) throws SQLException {
        recordParameter("setInt", new Class<?>[] { String.class, int.class }, -1, parameterName, x);
        if (null == preparedStatement) {
            return;
        }
        checkPreparedStatement();
        ((CallableStatement)preparedStatement).setInt(parameterName, x);
    }

    /**
     * Same primitive-type rule as setInt: long.class is recorded, and the value travels boxed as a
     * Long.
     */
    @Override
    public void setLong(String parameterName, long x) throws SQLException {
        recordParameter("setLong", new Class<?>[] { String.class, long.class }, -1, parameterName, x);
        if (null == preparedStatement) {
            return;
        }
        checkPreparedStatement();
        ((CallableStatement)preparedStatement).setLong(parameterName, x);
    }

    @Override
    public void setFloat(String parameterName, float x) throws SQLException {
        recordParameter("setFloat", new Class<?>[] { String.class, float.class }, -1, parameterName, x);
        if (null == preparedStatement) {
            return;
        }
        checkPreparedStatement();
        ((CallableStatement)preparedStatement).setFloat(parameterName, x);
    }

    /**
     * A double such as 2.5 is recorded and forwarded unchanged; no rounding or conversion happens
     * in this layer.
     */
    @Override
    public void setDouble(String parameterName, double x) throws SQLException {
        recordParameter("setDouble", new Class<?>[] { String.class, double.class }, -1, parameterName, x);
        if (null == preparedStatement) {
            return;
        }
        checkPreparedStatement();
        ((CallableStatement)preparedStatement).setDouble(parameterName, x);
    }

    /**
     * x may be null; it is recorded and forwarded without a check here, leaving null handling to
     * the delegate.
     */
    @Override
    public void setBigDecimal(String parameterName, BigDecimal x) throws SQLException {
        recordParameter("setBigDecimal", new Class<?>[] { String.class, BigDecimal.class }, -1, parameterName, x);
        if (null == preparedStatement) {
            return;
        }
        checkPreparedStatement();
        ((CallableStatement)preparedStatement).setBigDecimal(parameterName, x);
    }

    /**
     * Records String.class twice, once for the parameter name and once for the value, matching the
     * (String, String) signature of this overload.
     */
    @Override
    public void setString(String parameterName, String x) throws SQLException {
        recordParameter("setString", new Class<?>[] { String.class, String.class }, -1, parameterName, x);
        if (null == preparedStatement) {
            return;
        }
        checkPreparedStatement();
        ((CallableStatement)preparedStatement).setString(parameterName, x);
    }

    /**
     * The array reference is recorded and forwarded as is; nothing in this method copies it, so
     * later changes to the caller's array are not isolated by this layer.
     */
    @Override
    public void setBytes(String parameterName, byte[] x) throws SQLException {
        recordParameter("setBytes", new Class<?>[] { String.class, byte[].class }, -1, parameterName, x);
        if (null == preparedStatement) {
            return;
        }
        checkPreparedStatement();
        ((CallableStatement)preparedStatement).setBytes(parameterName, x);
    }

    /**
     * Calendar-free date setter; the Calendar overloads below record a third Calendar.class entry,
     * which is the only difference in their signatures.
     */
    @Override
    public void setDate(String parameterName, Date x) throws SQLException {
        recordParameter("setDate", new Class<?>[] { String.class, Date.class }, -1, parameterName, x);
        if (null == preparedStatement) {
            return;
        }
        checkPreparedStatement();
        ((CallableStatement)preparedStatement).setDate(parameterName, x);
    }

    @Override
    public void setTime(String parameterName, Time x) throws SQLException {
        recordParameter("setTime", new Class<?>[] { String.class, Time.class }, -1, parameterName, x);
        if (null == preparedStatement) {
            return;
        }
        checkPreparedStatement();
        ((CallableStatement)preparedStatement).setTime(parameterName, x);
    }

    @Override
    public void setTimestamp(String parameterName, Timestamp x) throws SQLException {
        recordParameter("setTimestamp", new Class<?>[] { String.class, Timestamp.class }, -1, parameterName, x);
        if (null == preparedStatement) {
            return;
        }
        checkPreparedStatement();
        ((CallableStatement)preparedStatement).setTimestamp(parameterName, x);
    }

    /**
     * int-length stream overload; the int.class entry keeps it apart from the long-length overload
     * further down, which records long.class for the same three-argument shape.
     */
    @Override
    public void setAsciiStream(String parameterName, InputStream x, int length) throws SQLException {
        recordParameter("setAsciiStream", new Class<?>[] { String.class, InputStream.class, int.class }, -1,
                parameterName, x, length);
        // The stream object itself is recorded, not its contents; this method reads nothing from
        // it, whether or not a delegate exists.
        if (null == preparedStatement) {
            return;
        }
        checkPreparedStatement();
        ((CallableStatement)preparedStatement).setAsciiStream(parameterName, x, length);
    }

    /**
     * Binary counterpart of the int-length ASCII stream setter, with the same int.class length
     * entry and the same record-then-forward order.
     */
    @Override
    public void setBinaryStream(String parameterName, InputStream x, int length) throws SQLException {
        recordParameter("setBinaryStream", new Class<?>[] { String.class, InputStream.class, int.class }, -1,
                parameterName, x, length);
        if (null == preparedStatement) {
            return;
        }
        checkPreparedStatement();
        ((CallableStatement)preparedStatement).setBinaryStream(parameterName, x, length);
    }

    /**
     * Four-argument setObject: the signature recorded is String, Object, int, int, and x is listed
     * under Object.class whatever its runtime type.
     */
    @Override
    public void setObject(String parameterName, Object x, int targetSqlType, int scale) throws SQLException {
        recordParameter("setObject", new Class<?>[] { String.class, Object.class, int.class, int.class }, -1,
                parameterName, x, targetSqlType, scale);
        if (null == preparedStatement) {
            return;
        }
        checkPreparedStatement();
        ((CallableStatement)preparedStatement).setObject(parameterName, x, targetSqlType, scale);
    }

    /**
     * Three-argument setObject without scale; dropping the last int.class from the array is what
     * distinguishes it from the overload above.
     */
    @Override
    public void setObject(String parameterName, Object x, int targetSqlType) throws SQLException {
        recordParameter("setObject", new Class<?>[] { String.class, Object.class, int.class }, -1, parameterName, x,
                targetSqlType);
        if (null == preparedStatement) {
            return;
        }
        checkPreparedStatement();
        ((CallableStatement)preparedStatement).setObject(parameterName, x, targetSqlType);
    }

    /**
     * Two-argument setObject leaves the SQL type choice to the delegate; here only the name and
     * the object are recorded.
     */
    @Override
    public void setObject(String parameterName, Object x) throws SQLException {
        recordParameter("setObject", new Class<?>[] { String.class, Object.class }, -1, parameterName, x);
        if (null == preparedStatement) {
            return;
        }
        checkPreparedStatement();
        ((CallableStatement)preparedStatement).setObject(parameterName, x);
    }

    /**
     * int-length character stream setter; the Reader is recorded and forwarded without being read
     * here.
     */
    @Override
    public void setCharacterStream(String parameterName, Reader reader, int length) throws SQLException {
        recordParameter("setCharacterStream", new Class<?>[] { String.class, Reader.class, int.class }, -1,
                parameterName, reader, length);
        if (null == preparedStatement) {
            return;
        }
        checkPreparedStatement();
        ((CallableStatement)preparedStatement).setCharacterStream(parameterName, reader, length);
    }

    /**
     * Calendar setters record Calendar.class as a third entry and pass cal through untouched,
     * including when it is null.
     */
    @Override
    public void setDate(String parameterName, Date x, Calendar cal) throws SQLException {
        recordParameter("setDate", new Class<?>[] { String.class, Date.class, Calendar.class }, -1, parameterName, x, cal);
        if (null == preparedStatement) {
            return;
        }
        checkPreparedStatement();
        ((CallableStatement)preparedStatement).setDate(parameterName, x, cal);
    }

    @Override
    public void setTime(String parameterName, Time x, Calendar cal) throws SQLException {
        recordParameter("setTime", new Class<?>[] { String.class, Time.class, Calendar.class }, -1, parameterName, x, cal);
        if (null == preparedStatement) {
            return;
        }
        checkPreparedStatement();
        ((CallableStatement)preparedStatement).setTime(parameterName, x, cal);
    }

    @Override
    public void setTimestamp(String parameterName, Timestamp x, Calendar cal) throws SQLException {
        recordParameter("setTimestamp", new Class<?>[] { String.class, Timestamp.class, Calendar.class }, -1,
                parameterName, x, cal);
        if (null == preparedStatement) {
            return;
        }
        checkPreparedStatement();
        ((CallableStatement)preparedStatement).setTimestamp(parameterName, x, cal);
    }

    /**
     * Name-based setNull with a type name; the recorded signature String, int, String separates it
     * from the two-argument setNull above.
     */
    @Override
    public void setNull(String parameterName, int sqlType, String typeName) throws SQLException {
        recordParameter("setNull", new Class<?>[] { String.class, int.class, String.class }, -1, parameterName, sqlType,
                typeName);
        if (null == preparedStatement) {
            return;
        }
        checkPreparedStatement();
        ((CallableStatement)preparedStatement).setNull(parameterName, sqlType, typeName);
    }

    /**
     * From here the getters take a parameter name instead of a position; their defaults with no
     * delegate match the positional versions exactly.
     */
    @Override
    public String getString(String parameterName) throws SQLException {
        if (preparedStatement == null) {
            return null;
        }
        return ((CallableStatement)preparedStatement).getString(parameterName);
    }

    /**
     * false with no delegate, the same default as getBoolean by index.
     */
    @Override
    public boolean getBoolean(String parameterName) throws SQLException {
        if (preparedStatement == null) {
            return false;
        }
        return ((CallableStatement)preparedStatement).getBoolean(parameterName);
    }

    @Override
    public byte getByte(String parameterName) throws SQLException {
        if (preparedStatement == null) {
            return 0;
        }
        return ((CallableStatement)preparedStatement).getByte(parameterName);
    }

    @Override
    public short getShort(String parameterName) throws SQLException {
        if (preparedStatement == null) {
            return 0;
        }
        return ((CallableStatement)preparedStatement).getShort(parameterName);
    }

    /**
     * Zero with no delegate, mirroring getInt by index; a lookup by a name that does not exist is
     * only caught by the delegate, never here.
     */
    @Override
    public int getInt(String parameterName) throws SQLException {
        if (preparedStatement == null) {
            return 0;
        }
        return ((CallableStatement)preparedStatement).getInt(parameterName);
    }

    @Override
    public long getLong(String parameterName) throws SQLException {
        if (preparedStatement == null) {
            return 0L;
        }
        return ((CallableStatement)preparedStatement).getLong(parameterName);
    }

    @Override
    public float getFloat(String parameterName) throws SQLException {
        if (preparedStatement == null) {
            return 0.0f;
        }
        return ((CallableStatement)preparedStatement).getFloat(parameterName);
    }

    @Override
    public double getDouble(String parameterName) throws SQLException {
        if (preparedStatement == null) {
            return 0.0d;
        }
        return ((CallableStatement)preparedStatement).getDouble(parameterName);
    }

    /**
     * Like the positional version, returns a fresh empty array rather than null when no delegate
     * exists.
     */
    @Override
    public byte[] getBytes(String parameterName) throws SQLException {
        if (preparedStatement == null) {
            return new byte[0];
        }
        return ((CallableStatement)preparedStatement).getBytes(parameterName);
    }

    @Override
    public Date getDate(String parameterName) throws SQLException {
        if (preparedStatement == null) {
            return null;
        }
        return ((CallableStatement)preparedStatement).getDate(parameterName);
    }

    @Override
    public Time getTime(String parameterName) throws SQLException {
        if (preparedStatement == null) {
            return null;
        }
        return ((CallableStatement)preparedStatement).getTime(parameterName);
    }

    @Override
    public Timestamp getTimestamp(String parameterName) throws SQLException {
        if (preparedStatement == null) {
            return null;
        }
        return ((CallableStatement)preparedStatement).getTimestamp(parameterName);
    }

    @Override
    public Object getObject(String parameterName) throws SQLException {
        if (preparedStatement == null) {
            return null;
        }
        return ((CallableStatement)preparedStatement).getObject(parameterName);
    }

    @Override
    public BigDecimal getBigDecimal(String parameterName) throws SQLException {
        if (preparedStatement == null) {
            return null;
        }
        return ((CallableStatement)preparedStatement).getBigDecimal(parameterName);
    }

    /**
     * The type map is forwarded unchanged, as in the positional overload.
     */
    @Override
    public Object getObject(String parameterName, Map<String, Class<?>> map) throws SQLException {
        if (preparedStatement == null) {
            return null;
        }
        return ((CallableStatement)preparedStatement).getObject(parameterName, map);
    }

    @Override
    public Ref getRef(String parameterName) throws SQLException {
        if (preparedStatement == null) {
            return null;
        }
        return ((CallableStatement)preparedStatement).getRef(parameterName);
    }

    @Override
    public Blob getBlob(String parameterName) throws SQLException {
        if (preparedStatement == null) {
            return null;
        }
        return ((CallableStatement)preparedStatement).getBlob(parameterName);
    }

    @Override
    public Clob getClob(String parameterName) throws SQLException {
        if (preparedStatement == null) {
            return null;
        }
        return ((CallableStatement)preparedStatement).getClob(parameterName);
    }

    @Override
    public Array getArray(String parameterName) throws SQLException {
        if (preparedStatement == null) {
            return null;
        }
        return ((CallableStatement)preparedStatement).getArray(parameterName);
    }

    /**
     * Name-based Calendar getters return null with no delegate and otherwise pass cal through
     * unchanged.
     */
    @Override
    public Date getDate(String parameterName, Calendar cal) throws SQLException {
        if (preparedStatement == null) {
            return null;
        }
        return ((CallableStatement)preparedStatement).getDate(parameterName, cal);
    }

    @Override
    public Time getTime(String parameterName, Calendar cal) throws SQLException {
        if (preparedStatement == null) {
            return null;
        }
        return ((CallableStatement)preparedStatement).getTime(parameterName, cal);
    }

    @Override
    public Timestamp getTimestamp(String parameterName, Calendar cal) throws SQLException {
        if (preparedStatement == null) {
            return null;
        }
        return ((CallableStatement)preparedStatement).getTimestamp(parameterName, cal);
    }

    /**
     * Name-based URL getter with the same null default as the positional one.
     */
    @Override
    public URL getURL(String parameterName) throws SQLException {
        if (preparedStatement == null) {
            return null;
        }
        return ((CallableStatement)preparedStatement).getURL(parameterName);
    }

    /**
     * RowId getters, positional and named, both return null with no delegate.
     */
    @Override
    public RowId getRowId(int parameterIndex) throws SQLException {
        if (preparedStatement == null) {
            return null;
        }
        return ((CallableStatement)preparedStatement).getRowId(parameterIndex);
    }

    @Override
    public RowId getRowId(String parameterName) throws SQLException {
        if (preparedStatement == null) {
            return null;
        }
        return ((CallableStatement)preparedStatement).getRowId(parameterName);
    }

    /**
     * Records String and RowId types and forwards only when a delegate exists.
     */
    @Override
    public void setRowId(String parameterName, RowId x) throws SQLException {
        recordParameter("setRowId", new Class<?>[] { String.class, RowId.class }, -1, parameterName, x);
        if (null == preparedStatement) {
            return;
        }
        checkPreparedStatement();
        ((CallableStatement)preparedStatement).setRowId(parameterName, x);
    }

    /**
     * National-character string setter; value is recorded and forwarded without conversion.
     */
    @Override
    public void setNString(String parameterName, String value) throws SQLException {
        recordParameter("setNString", new Class<?>[] { String.class, String.class }, -1, parameterName, value);
        if (null == preparedStatement) {
            return;
        }
        checkPreparedStatement();
        ((CallableStatement)preparedStatement).setNString(parameterName, value);
    }

    /**
     * long-length national character stream setter; long.class in the signature separates it from
     * the length-free overload further down.
     */
    @Override
    public void setNCharacterStream(String parameterName, Reader value, long length) throws SQLException {
        recordParameter("setNCharacterStream", new Class<?>[] { String.class, Reader.class, long.class }, -1,
                parameterName, value, length);
        if (null == preparedStatement) {
            return;
        }
        checkPreparedStatement();
        ((CallableStatement)preparedStatement).setNCharacterStream(parameterName, value, length);
    }

    /**
     * NClob-object overload; NClob.class in the second slot distinguishes it from the Reader-based
     * setNClob overloads.
     */
    @Override
    public void setNClob(String parameterName, NClob value) throws SQLException {
        recordParameter("setNClob", new Class<?>[] { String.class, NClob.class }, -1, parameterName, value);
        if (null == preparedStatement) {
            return;
        }
        checkPreparedStatement();
        ((CallableStatement)preparedStatement).setNClob(parameterName, value);
    }

    /**
     * Reader-with-length setClob; recorded as String, Reader, long, distinct from the Clob-object
     * and length-free Reader overloads.
     */
    @Override
    public void setClob(String parameterName, Reader reader, long length) throws SQLException {
        recordParameter("setClob", new Class<?>[] { String.class, Reader.class, long.class }, -1, parameterName, reader,
                length);
        if (null == preparedStatement) {
            return;
        }
        checkPreparedStatement();
        ((CallableStatement)preparedStatement).setClob(parameterName, reader, length);
    }

    /**
     * InputStream-with-length setBlob; long.class keeps it apart from the two-argument InputStream
     * form.
     */
    @Override
    public void setBlob(String parameterName, InputStream inputStream, long length) throws SQLException {
        recordParameter("setBlob", new Class<?>[] { String.class, InputStream.class, long.class }, -1, parameterName,
                inputStream, length);
        if (null == preparedStatement) {
            return;
        }
        checkPreparedStatement();
        ((CallableStatement)preparedStatement).setBlob(parameterName, inputStream, length);
    }

    /**
     * Reader-with-length setNClob, recorded as String, Reader, long.
     */
    @Override
    public void setNClob(String parameterName, Reader reader, long length) throws SQLException {
        recordParameter("setNClob", new Class<?>[] { String.class, Reader.class, long.class }, -1,
                parameterName, reader, length);
        if (null == preparedStatement) {
            return;
        }
        checkPreparedStatement();
        ((CallableStatement)preparedStatement).setNClob(parameterName, reader, length);
    }

    /**
     * NClob getters return null with no delegate, by index or by name.
     */
    @Override
    public NClob getNClob(int parameterIndex) throws SQLException {
        if (preparedStatement == null) {
            return null;
        }
        return ((CallableStatement)preparedStatement).getNClob(parameterIndex);
    }

    @Override
    public NClob getNClob(String parameterName) throws SQLException {
        if (preparedStatement == null) {
            return null;
        }
        return ((CallableStatement)preparedStatement).getNClob(parameterName);
    }

    /**
     * The SQLXML object is recorded and forwarded as given; this method does not read or free it.
     */
    @Override
    public void setSQLXML(String parameterName, SQLXML xmlObject) throws SQLException {
        recordParameter("setSQLXML", new Class<?>[] { String.class, SQLXML.class }, -1, parameterName, xmlObject);
        if (null == preparedStatement) {
            return;
        }
        checkPreparedStatement();
        ((CallableStatement)preparedStatement).setSQLXML(parameterName, xmlObject);
    }

    /**
     * SQLXML getters, positional and named, return null with no delegate.
     */
    @Override
    public SQLXML getSQLXML(int parameterIndex) throws SQLException {
        if (preparedStatement == null) {
            return null;
        }
        return ((CallableStatement)preparedStatement).getSQLXML(parameterIndex);
    }

    @Override
    public SQLXML getSQLXML(String parameterName) throws SQLException {
        if (preparedStatement == null) {
            return null;
        }
        return ((CallableStatement)preparedStatement).getSQLXML(parameterName);
    }

    /**
     * National-string getters default to null, like getString.
     */
    @Override
    public String getNString(int parameterIndex) throws SQLException {
        if (preparedStatement == null) {
            return null;
        }
        return ((CallableStatement)preparedStatement).getNString(parameterIndex);
    }

    @Override
    public String getNString(String parameterName) throws SQLException {
        if (preparedStatement == null) {
            return null;
        }
        return ((CallableStatement)preparedStatement).getNString(parameterName);
    }

    /**
     * Returns the delegate's Reader itself; with no delegate the result is null, so a caller must
     * check before reading from it.
     */
    @Override
    public Reader getNCharacterStream(int parameterIndex) throws SQLException {
        if (preparedStatement == null) {
            return null;
        }
        return ((CallableStatement)preparedStatement).getNCharacterStream(parameterIndex);
    }

    @Override
    public Reader getNCharacterStream(String parameterName) throws SQLException {
        if (preparedStatement == null) {
            return null;
        }
        return ((CallableStatement)preparedStatement).getNCharacterStream(parameterName);
    }

    /**
     * Character stream getters follow the same null rule as the national-character ones above.
     */
    @Override
    public Reader getCharacterStream(int parameterIndex) throws SQLException {
        if (preparedStatement == null) {
            return null;
        }
        return ((CallableStatement)preparedStatement).getCharacterStream(parameterIndex);
    }

    @Override
    public Reader getCharacterStream(String parameterName) throws SQLException {
        if (preparedStatement == null) {
            return null;
        }
        return ((CallableStatement)preparedStatement).getCharacterStream(parameterName);
    }

    /**
     * Blob-object overload, recorded as String, Blob, unlike the InputStream-based setBlob forms.
     */
    @Override
    public void setBlob(String parameterName, Blob x) throws SQLException {
        recordParameter("setBlob", new Class<?>[] { String.class, Blob.class }, -1, parameterName, x);
        if (null == preparedStatement) {
            return;
        }
        checkPreparedStatement();
        ((CallableStatement)preparedStatement).setBlob(parameterName, x);
    }

    /**
     * Clob-object overload, recorded as String, Clob, unlike the Reader-based setClob forms.
     */
    @Override
    public void setClob(String parameterName, Clob x) throws SQLException {
        recordParameter("setClob", new Class<?>[] { String.class, Clob.class }, -1, parameterName, x);
        if (null == preparedStatement) {
            return;
        }
        checkPreparedStatement();
        ((CallableStatement)preparedStatement).setClob(parameterName, x);
    }

    /**
     * long-length ASCII stream setter, the counterpart of the int-length overload earlier; only
     * the recorded length type differs.
     */
    @Override
    public void setAsciiStream(String parameterName, InputStream x, long length) throws SQLException {
        recordParameter("setAsciiStream", new Class<?>[] { String.class, InputStream.class, long.class }, -1,
                parameterName, x, length);
        if (null == preparedStatement) {
            return;
        }
        checkPreparedStatement();
        ((CallableStatement)preparedStatement).setAsciiStream(parameterName, x, length);
    }

    /**
     * long-length binary stream setter, recorded with long.class as its last type.
     */
    @Override
    public void setBinaryStream(String parameterName, InputStream x, long length) throws SQLException {
        recordParameter("setBinaryStream", new Class<?>[] { String.class, InputStream.class, long.class }, -1,
                parameterName, x, length);
        if (null == preparedStatement) {
            return;
        }
        checkPreparedStatement();
        ((CallableStatement)preparedStatement).setBinaryStream(parameterName, x, length);
    }

    /**
     * long-length character stream setter; the Reader is neither read nor closed here.
     */
    @Override
    public void setCharacterStream(String parameterName, Reader reader, long length) throws SQLException {
        recordParameter("setCharacterStream", new Class<?>[] { String.class, Reader.class, long.class }, -1,
                parameterName, reader, length);
        if (null == preparedStatement) {
            return;
        }
        checkPreparedStatement();
        ((CallableStatement)preparedStatement).setCharacterStream(parameterName, reader, length);
    }

    /**
     * Length-free stream setter: the recorded signature has only two entries, so it stays distinct
     * from the int-length and long-length overloads of the same name.
     */
    @Override
    public void setAsciiStream(String parameterName, InputStream x) throws SQLException {
        recordParameter("setAsciiStream", new Class<?>[] { String.class, InputStream.class }, -1, parameterName, x);
        if (null == preparedStatement) {
            return;
        }
        checkPreparedStatement();
        ((CallableStatement)preparedStatement).setAsciiStream(parameterName, x);
    }

    /**
     * Length-free binary stream setter, recorded as String, InputStream.
     */
    @Override
    public void setBinaryStream(String parameterName, InputStream x) throws SQLException {
        recordParameter("setBinaryStream", new Class<?>[] { String.class, InputStream.class }, -1, parameterName, x);
        if (null == preparedStatement) {
            return;
        }
        checkPreparedStatement();
        ((CallableStatement)preparedStatement).setBinaryStream(parameterName, x);
    }

    /**
     * Length-free character stream setter, recorded as String, Reader.
     */
    @Override
    public void setCharacterStream(String parameterName, Reader reader) throws SQLException {
        recordParameter("setCharacterStream", new Class<?>[] { String.class, Reader.class }, -1, parameterName, reader);
        if (null == preparedStatement) {
            return;
        }
        checkPreparedStatement();
        ((CallableStatement)preparedStatement).setCharacterStream(parameterName, reader);
    }

    /**
     * Length-free national character stream setter; recorded with two types, unlike the
     * long-length form above.
     */
    @Override
    public void setNCharacterStream(String parameterName, Reader value) throws SQLException {
        recordParameter("setNCharacterStream", new Class<?>[] { String.class, Reader.class }, -1, parameterName, value);
        if (null == preparedStatement) {
            return;
        }
        checkPreparedStatement();
        ((CallableStatement)preparedStatement).setNCharacterStream(parameterName, value);
    }

    /**
     * Length-free Reader setClob, recorded as String, Reader.
     */
    @Override
    public void setClob(String parameterName, Reader reader) throws SQLException {
        recordParameter("setClob", new Class<?>[] { String.class, Reader.class }, -1, parameterName, reader);
        if (null == preparedStatement) {
            return;
        }
        checkPreparedStatement();
        ((CallableStatement)preparedStatement).setClob(parameterName, reader);
    }

    /**
     * Length-free InputStream setBlob, recorded as String, InputStream.
     */
    @Override
    public void setBlob(String parameterName, InputStream inputStream) throws SQLException {
        recordParameter("setBlob", new Class<?>[] { String.class, InputStream.class }, -1, parameterName, inputStream);
        if (null == preparedStatement) {
            return;
        }
        checkPreparedStatement();
        ((CallableStatement)preparedStatement).setBlob(parameterName, inputStream);
    }

    /**
     * Length-free Reader setNClob; the same two-entry signature as setClob, told apart only by the
     * recorded method name.
     */
    @Override
    public void setNClob(String parameterName, Reader reader) throws SQLException {
        recordParameter("setNClob", new Class<?>[] { String.class, Reader.class }, -1, parameterName, reader);
        if (null == preparedStatement) {
            return;
        }
        checkPreparedStatement();
        ((CallableStatement)preparedStatement).setNClob(parameterName, reader);
    }

    /**
     * Generic lookup: with no delegate it returns null for any requested type, even a wrapper such
     * as Integer.class; otherwise the delegate converts the value to type.
     */
    @Override
    public <T> T getObject(int parameterIndex, Class<T> type) throws SQLException {
        if (preparedStatement == null) {
            return null;
        }
        return ((CallableStatement)preparedStatement).getObject(parameterIndex, type);
    }

    /**
     * Name-based generic lookup with the same null default; type is forwarded unchecked.
     */
    @Override
    public <T> T getObject(String parameterName, Class<T> type) throws SQLException {
        if (preparedStatement == null) {
            return null;
        }
        return ((CallableStatement)preparedStatement).getObject(parameterName, type);
    }
}

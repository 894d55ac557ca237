/*
 * Runs a sample report. It compiles the first report template, fills an in-memory H2 table with
 * three people, then hands the connection and a title parameter to a Reporte and prints report
 * first.
 */
package report;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import net.sf.jasperreports.engine.JasperCompileManager;

/**
 * Ejemplo de uso de Reporte con una base de datos H2 en memoria.
 */
public class Ejemplo
{
	public static void main( String[] args ) throws Exception {
		JasperCompileManager.compileReportToFile( "reportes/first.jrxml","reportes/first.jasper" );
		// The in-memory database lasts only while a connection to it stays open.
		Connection conexion = DriverManager.getConnection( "jdbc:h2:mem:ejemplo" );
		Statement sentencia = conexion.createStatement();
		sentencia.execute( "CREATE TABLE personas( id INT,nombre VARCHAR(50) )" );
		sentencia.execute( "INSERT INTO personas VALUES ( 1,'Ana' ),( 2,'Luis' ),( 3,'Marta' )" );
		
		Reporte reporte = new Reporte();
		reporte.setConexion( conexion );
		reporte.setParametro( "titulo","Personas" );
		reporte.imprimir( "first" );
	}
}

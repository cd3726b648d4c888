/*
 * Defines enums that supply table names, display labels and numeric indexes for an audit data
 * model. SequenceType maps each constant to a table name and an optional sequence number. The
 * other enums carry display text only. MetadatasType, TypeType, SectionType, IndicatorType and
 * ReportType derive a 1-based index from their declaration order. Reordering or inserting
 * constants there shifts every index after the change.
 */
package org.talend.commandline.audit.model;

import java.util.ArrayList;
import java.util.List;

public class AuditBasicTableType {
	/**
	 * Constants built with the one-argument constructor keep seq at the int default of 0. Only
	 * INDICATOR, REPORT, SECTION and TYPE set it explicitly.
	 */
	public enum SequenceType {
		AUDIT("audit"), //$NON-NLS-1$
		BRANCH("branch"), //$NON-NLS-1$
		COMPONENT("component"), //$NON-NLS-1$
		CALENDAR("calendar"), //$NON-NLS-1$
		JOB("job"), //$NON-NLS-1$
		JOBLET("joblet"), //$NON-NLS-1$
		/**
		 * The explicit seq values match the number of constants in IndicatorType (13), ReportType
		 * (15), SectionType (4) and TypeType (2). Adding a constant to one of those enums should
		 * be checked against the matching value here.
		 */
		INDICATOR("indicator", 13), //$NON-NLS-1$
		INDICATOR_VALUE("indicator_value"), //$NON-NLS-1$
		METADATA("metadata"), //$NON-NLS-1$
		LEVEL("level"), //$NON-NLS-1$
		REPORT("report", 15), //$NON-NLS-1$
		RANGE("range"), //$NON-NLS-1$
		PROJECT("project"), //$NON-NLS-1$
		VERSION("version"), //$NON-NLS-1$
		STATUS("status"), //$NON-NLS-1$
		SQLITE_SEQUENCE("sqlite_sequence"), //$NON-NLS-1$
		SUBJOB("subjob"), //$NON-NLS-1$
		SQL_PATCH("sql_patch"), //$NON-NLS-1$
		SECTION("section", 4),
		TRIGGER("trigger"), //$NON-NLS-1$
		TYPE("type", 2); //$NON-NLS-1$

		private String tableName;

		/**
		 * Stays 0 when the single-argument constructor is used.
		 */
		private int seq;

		SequenceType(String tableName, int seq) {
			this.tableName = tableName;
			this.seq = seq;
		}

		SequenceType(String tableName) {
			this.tableName = tableName;
		}

		public String getTableName() {
			return tableName;
		}

		public int getSeq() {
			return seq;
		}

		/**
		 * Builds a new list on each call, holding one table name per constant in declaration
		 * order. Callers may change it without touching the enum.
		 */
		public static List<String> getAllTableNames() {
			List<String> tableNames = new ArrayList<>();
			for (SequenceType sequenceType : SequenceType.values()) {
				tableNames.add(sequenceType.getTableName());
			}
			return tableNames;
		}
	}

	/**
	 * The range strings are plain labels and are never parsed. The first five constants and the
	 * last five form two separate banded scales.
	 */
	public enum RangeType {
		VERY_LOW("Very low", "0 - 10"), //$NON-NLS-1$
		LOW("Low", "11 - 30"), //$NON-NLS-1$
		MEDIUM("Medium", "31 - 60"), //$NON-NLS-1$
		HIGH("High", "61 - 100"), //$NON-NLS-1$
		VERY_HIGH("Very High", "> 101"), //$NON-NLS-1$
		VERY_SIMPLE("Very simple", "0 - 50"), // $NON-NLS-1$
		SIMPLE("Simple", "51 - 100"), // $NON-NLS-1$
		MODERATE("Moderate", "101 - 300"), // $NON-NLS-1$
		COMPLEX("Complex", "301 - 500"), // $NON-NLS-1$
		VERY_COMPLEX("Very complex", "> 501"); // $NON-NLS-1$

		private String description;
		private String range;

		RangeType(String description, String range) {
			this.description = description;
			this.range = range;
		}

		public String getDescription() {
			return description;
		}

		public String getRange() {
			return range;
		}

		/**
		 * The left operand is already a String, so the two chars are appended rather than summed
		 * as ints. For example, VERY_LOW gives "Very low", a newline, then " 0 - 10".
		 */
		public String getFullDesc() {
			return getDescription() + '\n' + ' ' + getRange();
		}
	}

	public enum MetadatasType {
		PROPERTY("Property metadata"), //$NON-NLS-1$
		SCHEMA("Schema metadata"); //$NON-NLS-1$

		private String metadata;

		MetadatasType(String metadata) {
			this.metadata = metadata;
		}

		/**
		 * Gives PROPERTY 1 and SCHEMA 2.
		 */
		public int getIndex() {
			return ordinal() + 1;
		}

		public String getMetadata() {
			return metadata;
		}
	}

	public enum TypeType {
		BUILT_IN("Built-in"), //$NON-NLS-1$
		REPOSITORY("Repository"); //$NON-NLS-1$

		private String type;

		TypeType(String type) {
			this.type = type;
		}

		public int getIndex() {
			return ordinal() + 1;
		}

		public String getType() {
			return type;
		}
	}

	public enum SectionType {
		JOB("Job / component complexity"), //$NON-NLS-1$
		DOCUMENT("Job documentation / versioning"), //$NON-NLS-1$
		METADATA("Metadata"), //$NON-NLS-1$
		JOBERROR("Job error management");
                
		private String section;

		SectionType(String section) {
			this.section = section;
		}

		/**
		 * Gives JOB 1 through JOBERROR 4.
		 */
		public int getIndex() {
			return ordinal() + 1;
		}

		public String getSection() {
			return section;
		}
	}
	
	public enum IndicatorType {
		COMPONENT("Component count", "Component used in the job"), //$NON-NLS-1$
		CONTEXT("Context variable count", "Context variables used in the job"), //$NON-NLS-1$
		NOTES("Job notes count", "Notes defined in the job"), //$NON-NLS-1$
		JOBCOMPLEX("Job rating", "Job complexity rating based on various job elements"), //$NON-NLS-1$
		DOCUMENT("Document count", "Number of document"), //$NON-NLS-1$
		FOLDER("Folder count", "Number of folder"), //$NON-NLS-1$
		JOBCOUNT("Job count", "Number of job"), //$NON-NLS-1$
		MISPLACEINPUT("Misplaced input component",
				"Input components that are not at the left side of their processing component"), //$NON-NLS-1$
		MISPLACELOOKUP("Misplaced lookup component",
				"Lookup input component that are not above their tMap component"), //$NON-NLS-1$
		MISPLACEOUTPUT("Misplaced output component",
				"Output components that are not at the right side of their processing component"), //$NON-NLS-1$
		SCHEMACOUNT("Schema column count", "Number of columns in schema"), //$NON-NLS-1$
		TRIGGERCOUNT("Trigger count", "Number of trigger"), // $NON-NLS-1$
		METADATACOUNT("Metadata count", "Number of metadata"); // $NON-NLS-1$
                
		private String indicator;
                
		private String desc;
                
		IndicatorType(String indicator, String desc) {
			this.indicator = indicator;
			this.desc = desc;
		}
		
		public String getIndicator() {
			return indicator;
		}
                
		public String getDesc() {
			return desc;
		}

		/**
		 * Runs from COMPONENT at 1 to METADATACOUNT at 13.
		 */
		public int getIndex() {
			return ordinal() + 1;
		}
	}

	public enum ReportType {
		JOBRATING("Job rating - details"), //$NON-NLS-1$
		DOCUMENTTYPE("Documentation item type"), //$NON-NLS-1$
		DOCUMENTFOLDER("Documentation folder level"), //$NON-NLS-1$
		DOCUMENTSTATUS("Documentation item status"), //$NON-NLS-1$
		DOCUMENTVERSION("Documentation item versioning"), //$NON-NLS-1$
		JOBFOLDER("Job folder usage"), //$NON-NLS-1$
		JOBVERSION("Job versioning usage"), //$NON-NLS-1$
		MISPLACECOMPONENT("Misplaced components"), //$NON-NLS-1$
		SCHEMACOLUMNS("Schema columns - details"), //$NON-NLS-1$
		COMPONENTUAGE("Component usage - details"), //$NON-NLS-1$
		TRIGGERUAGE("Trigger usage in jobs"), // $NON-NLS-1$
		METADATAUAGE("Metadata usage in jobs"), // $NON-NLS-1$
		REPOSITORYMETADATA("Repository metadata"),
		METADATADETAILS("Schema columns - metadata details"), //$NON-NLS-1$
		COMPONENTDETAILS("Schema columns - component details"); //NON_NLS-1$

		private String report;

		ReportType(String report) {
			this.report = report;
		}

		/**
		 * Runs from JOBRATING at 1 to COMPONENTDETAILS at 15.
		 */
		public int getIndex() {
			return ordinal() + 1;
		}

		public String getReport() {
			return report;
		}
	}
}

/*
 * Derived queries find HL7 patients by facility code.
 */
package com.midator.platform.mongo.repository;

import com.midator.platform.services.multi.directory.mongo.model.Patient;

import java.util.List;

/**
 * The HL7 patients.
 */
public interface PatientRepository extends PlatformRepository<Patient, String> {

	List<Patient> findByFacilityCode(String facilityCode);

	/**
	 * Returns null when nothing matches; more than one match makes Spring Data throw.
	 */
	Patient findByFacilityCodeAndExternalId(String facilityCode, String externalId);
}
